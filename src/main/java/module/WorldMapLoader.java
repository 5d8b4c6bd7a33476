package module;

import unnamed.ImageCache;
import unnamed.ItemFactory;
import unnamed.Protocol;
import unnamed.RecordStorage;
import unnamed.UiDraw;

//地图加载进程
final class WorldMapLoader extends Thread {

    private final PlayingModule owner;

    WorldMapLoader(final PlayingModule owner) {
        this.owner = owner;
    }

    /**
     * Same step-tag reporting as the game map loader, but with the prefix "createWorldMap". The
     * map record is loaded with the flag true here.
     */
    @Override
    public final void run() {
        int tag = 0;
        try {
            PlayingModule.getCurrentScene(this.owner)
                    .load(ItemFactory.mapType,
                            RecordStorage.instance.getRecord(GameLoader.normalize((byte) 5)), true);
            tag = 1;
            PlayingModule.getPanel(this.owner).hide();
            PlayingModule.clearM2(this.owner, 0);
            PlayingModule.clearScoreB(this.owner, 0);
            final short[] missingLandImages = ImageCache.instance
                    .readPixels(PlayingModule.getCurrentScene(this.owner));
            tag = 2;
            final short[] missingBuildingImages = ImageCache.instance
                    .readPixels(PlayingModule.getCurrentScene(this.owner), true,
                            PlayingModule.getPanel(this.owner));
            tag = 3;
            PlayingModule.setScoreA(this.owner, missingLandImages.length);
            PlayingModule.setScoreC(this.owner, missingBuildingImages.length);
            // The world map counts as current only when both score B and score D equal score C. In
            // that case the server status is applied.
            if (PlayingModule.getScoreB(this.owner) == PlayingModule.getScoreC(this.owner)
                    && PlayingModule.getScoreD(this.owner) == PlayingModule
                    .getScoreC(this.owner)) {
                tag = 4;
                PlayingModule.applyStatus(this.owner, PlayingModule.getServerName(this.owner));
                tag = 41;
            } else {
                //需要更新一次
                tag = 5;
                PlayingModule.getPanel(this.owner).showText("Карта мира изображение обновляется");
                PlayingModule.getPanel(this.owner).setProgress(1); //初始更新
                // The maximum is twice (A + C). Scores of 4 and 6 give 20.
                PlayingModule.getPanel(this.owner).setStep(
                        (PlayingModule.getScoreA(this.owner) + PlayingModule
                                .getScoreC(this.owner)) << 1);
                tag = 6;
                // Packets 107 and 108 are sent only for non-empty lists.
                if (PlayingModule.getScoreA(this.owner) > 0) {
                    PlayingModule.getCanvas(this.owner).send(
                            Protocol.buildMapPacket((byte) 107, missingLandImages), false);
                }
                if (PlayingModule.getScoreC(this.owner) > 0) {
                    PlayingModule.getCanvas(this.owner).send(
                            Protocol.buildMapPacket((byte) 108, missingBuildingImages), false);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            UiDraw.sendBugReport(
                    new StringBuffer().append(t.getClass().getName()).append("@@")
                            .append(t.getMessage()).append("@@")
                            .append("createWorldMap").append(tag).toString(), GameControl.platform,
                    "WDJNBBUF240x320", "1.33");
            PlayingModule.resetLayout(this.owner, true);
        }
    }
}
