#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-in game server (stubs/) on 127.0.0.1, seeds record 6 of the
# client's record store with that server's address, then opens MicroEmulator (240x320) with the start class.
# Under Xvfb where there is no display. The client's HTTP goes through the stand-in as its proxy, which answers the
# gateway lookup. Usage: ./start.sh [port [version [forced]]] (version and forced go to the stand-in, see README).
set -euo pipefail
cd "$(dirname "$0")"
port=${1:-5001}
mvn -B -q -DskipTests compile
mvn -B -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/lib
home=${CLIENT_HOME:-$(mktemp -d)}
cp='target/classes:target/lib/*'
if [ -f stubs/stub/GameServer.java ]; then
  java -cp "$cp" stub.GameServer "$port" "${@:2}" &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
fi
# Record 6 of the store "data" (RMS record id 7; ids 1-6 empty) holds the server address.
python3 - "$home/.microemulator/suite-null/data.rs" "socket://127.0.0.1:$port" <<'PY'
import os, struct, sys, time
path, url = sys.argv[1], sys.argv[2].encode()
os.makedirs(os.path.dirname(path), exist_ok=True)
name = b"data"
out = struct.pack(">H", len(name)) + name + struct.pack(">iqi", 0, int(time.time() * 1000), 8)
for rid in range(1, 8):
    body = url if rid == 7 else b""
    out += struct.pack(">ii", rid, len(body)) + body
open(path, "wb").write(out)
PY
run=(java -Duser.home="$home" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$cp" org.microemu.app.Main --appclassloader system
     --resizableDevice 240 320 module.GameMidlet --propertiesjad client.jad)
if [ -z "${DISPLAY:-}" ]; then
  command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb; }
  xvfb-run -a -s "-screen 0 1024x768x24" "${run[@]}"
else
  "${run[@]}"
fi
