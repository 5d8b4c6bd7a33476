#!/usr/bin/env bash
# Starts the program: builds it, starts the stand-in game server (stubs/) on 127.0.0.1, seeds record 6 of the
# client's record store with that server's address, then opens MicroEmulator (240x320) with the start class.
# Under Xvfb where there is no display. Usage: ./start.sh [port]
set -euo pipefail
cd "$(dirname "$0")"
port=${1:-5001}
mvn -B -q -DskipTests package
mvn -B -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=target/lib
home=${CLIENT_HOME:-$(mktemp -d)}
cp='target/classes:target/lib/*'
if [ -d stubs/server ]; then
  javac -encoding UTF-8 -d target/stubs -cp "$cp" $(find stubs/server -name '*.java')
  java -cp "target/stubs:$cp" stubs.server.GameServer "$port" "$home" &
  server=$!
  trap 'kill $server 2>/dev/null' EXIT
  sleep 1
fi
run=(java -Duser.home="$home" -cp "$cp" org.microemu.app.Main --appclassloader system
     --resizableDevice 240 320 module.GameMidlet --propertiesjad client.jad)
if [ -z "${DISPLAY:-}" ]; then
  command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb; }
  xvfb-run -a -s "-screen 0 1024x768x24" "${run[@]}"
else
  "${run[@]}"
fi
