/*
 * Runs the world-map stage of loading on its own thread. It loads the stored map record into the
 * owner's current scene with the load flag set to true, resets the world image counters and asks
 * the image cache which land and building images are missing. The totals go into the owner's
 * shared world counters. It then either loads the game map named by the current map name, or shows
 * an update prompt and requests the missing images. Any Throwable is reported as "createWorldMap"
 * plus the last tag and returns the owner to the account screen.
 */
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

    @Override
    public final void run() {
        // tag marks the last step reached; a failure in the building image search, for example,
        // reports createWorldMap2.
        int tag = 0;
        try {
            PlayingModule.getCurrentScene(this.owner)
                    .load(ItemFactory.mapType,
                            RecordStorage.instance.getRecord(GameLoader.normalize((byte) 5)), true);
            tag = 1;
            // The message box is hidden right after the record loads and before the image search
            // starts.
            PlayingModule.getMessageBox(this.owner).hide();
            PlayingModule.clearWorldBuildingImagesLoaded(this.owner, 0);
            PlayingModule.clearWorldLandImagesLoaded(this.owner, 0);
            final short[] missingLandImages = ImageCache.instance
                    .findMissingImages(PlayingModule.getCurrentScene(this.owner));
            tag = 2;
            final short[] missingBuildingImages = ImageCache.instance
                    .findMissingImages(PlayingModule.getCurrentScene(this.owner), true,
                            PlayingModule.getMessageBox(this.owner));
            tag = 3;
            PlayingModule.setWorldLandImageTotal(this.owner, missingLandImages.length);
            PlayingModule.setWorldBuildingImageTotal(this.owner, missingBuildingImages.length);
            // The world map counts as current only when both the loaded land images and the loaded
            // building images equal the building image total. In that case the current map is loaded.
            if (PlayingModule.getWorldLandImagesLoaded(this.owner) == PlayingModule.getWorldBuildingImageTotal(this.owner)
                    && PlayingModule.getWorldBuildingImagesLoaded(this.owner) == PlayingModule
                    .getWorldBuildingImageTotal(this.owner)) {
                tag = 4;
                PlayingModule.loadGameMap(this.owner, PlayingModule.getCurrentMapName(this.owner));
                tag = 41;
            } else {
                //需要更新一次
                tag = 5;
                PlayingModule.getMessageBox(this.owner).showText("Карта мира изображение обновляется");
                PlayingModule.getMessageBox(this.owner).setProgress(1); //初始更新
                // The step is twice the combined total: 4 missing land images and 1 missing
                // building image give (4 + 1) << 1 = 10.
                PlayingModule.getMessageBox(this.owner).setStep(
                        (PlayingModule.getWorldLandImageTotal(this.owner) + PlayingModule
                                .getWorldBuildingImageTotal(this.owner)) << 1);
                tag = 6;
                // Packet type 107 carries land image ids and type 108 carries building image ids,
                // and each is sent only for a non-empty list.
                if (PlayingModule.getWorldLandImageTotal(this.owner) > 0) {
                    PlayingModule.getCanvas(this.owner).send(
                            Protocol.buildMapPacket((byte) 107, missingLandImages), false);
                }
                if (PlayingModule.getWorldBuildingImageTotal(this.owner) > 0) {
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
            PlayingModule.reconnectToAccountScreen(this.owner, true);
        }
    }
}
