/*
 * Runs the game-map stage of loading on its own thread. It reads the stored map record, loads it
 * into the session's map model, then asks the image cache which land and building images the map
 * lacks. The missing counts go into the owner's shared counters through PlayingModule's static
 * accessors. With nothing missing it enters the game at once; otherwise it shows an update prompt
 * and requests the missing images from the server. Any Throwable is reported and sends the owner
 * back to the account screen.
 */
package module;

import unnamed.ImageCache;
import unnamed.ItemFactory;
import unnamed.Protocol;
import unnamed.RecordStorage;
import unnamed.MapModel;
import unnamed.UiDraw;

//游戏贴图加载器
final class GameMapLoader extends Thread {

    private final PlayingModule owner;

    GameMapLoader(final PlayingModule owner) {
        this.owner = owner;
    }

    /**
     * Runs on its own thread. tag holds the last step reached so the bug report shows where
     * loading failed. For example, a failure in the first findMissingImages call reports
     * "createGameMap41".
     */
    @Override
    public final void run() {
        int tag = 0;
        try {
            final MapModel scene = PlayingModule.getSession(this.owner).getMapModel();
            tag = 2;
            PlayingModule.getMessageBox(this.owner).showText("Картографические данные инициализации"); //提示地图图数据初始化
            // The record key comes from GameLoader.normalize applied to 5, and the initialization
            // text is visible only while the record is read.
            final byte[] mapRecord = RecordStorage.instance.getRecord(GameLoader.normalize((byte) 5));
            PlayingModule.getMessageBox(this.owner).hide();
            scene.load(ItemFactory.mapType, mapRecord, false);
            PlayingModule.getMessageBox(this.owner).hide(); //隐藏加载
            tag = 4;
            ImageCache.instance.preload(PlayingModule.getMessageBox(this.owner)); //预加载效果寄存器
            tag = 41;
            PlayingModule.getMessageBox(this.owner).showText("Проверьте поверхность изображения");
            final short[] missingLandImages = ImageCache.instance.findMissingImages(scene, PlayingModule.getMessageBox(this.owner));
            tag = 5;
            // The loaded counter is reset before the total is stored, so progress for this map
            // starts from zero.
            PlayingModule.clearLandImagesLoaded(this.owner, 0);
            PlayingModule.setLandImageTotal(this.owner, missingLandImages.length);
            PlayingModule.getMessageBox(this.owner).showText("Проверьте поверхность из фотографий");
            final short[] missingBuildingImages = ImageCache.instance.findMissingImages(scene, false, PlayingModule.getMessageBox(this.owner));
            tag = 7;
            PlayingModule.clearBuildingImagesLoaded(this.owner, 0);
            PlayingModule.setBuildingImageTotal(this.owner, missingBuildingImages.length);
            // Both totals being zero means the cache already holds every image, so no packet is
            // sent and the game starts directly.
            if (PlayingModule.getLandImageTotal(this.owner) == 0 && PlayingModule.getBuildingImageTotal(this.owner) == 0) {
                //无需更新
                tag = 8;
                this.owner.enterGame();
                tag = 11;
            } else {
                // 需求更新
                tag = 9;
                PlayingModule.getMessageBox(this.owner).showText("Обновление изображения карты");
                PlayingModule.getMessageBox(this.owner).setProgress(3);    //设置初始更新进度
                // Addition binds tighter than the shift, so the step is twice the sum: 3 missing
                // land and 2 missing building images give (3 + 2) << 1 = 10.
                PlayingModule.getMessageBox(this.owner).setStep(PlayingModule.getLandImageTotal(this.owner) + PlayingModule.getBuildingImageTotal(this.owner) << 1);
                // Each request is sent only for a non-empty list: packet type 7 carries land image
                // ids and type 8 carries building image ids.
                if (PlayingModule.getLandImageTotal(this.owner) > 0) {
                    PlayingModule.getCanvas(this.owner).send(Protocol.buildMapPacket((byte) 7, missingLandImages), false);
                }
                tag = 10;
                if (PlayingModule.getBuildingImageTotal(this.owner) > 0) {
                    PlayingModule.getCanvas(this.owner).send(Protocol.buildMapPacket((byte) 8, missingBuildingImages), false);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            UiDraw.sendBugReport(new StringBuffer().append(t.getClass().getName()).append("@@").append(t.getMessage()).append("@@").append("createGameMap").append(tag).toString(), GameControl.platform, "WDJNBBUF240x320", "1.33");   //上报BUG
            PlayingModule.reconnectToAccountScreen(this.owner, true);
        }
    }
}
