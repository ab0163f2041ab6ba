/*
 * Models an image chat message on top of an SDK image element, keeping one Image entry per size
 * the element offers. Received messages get their entries from the element's image list, each
 * pointed at a cache file named from the image's uuid and format. Locally built messages instead
 * carry entries pointing at the files they were made from, and convertCache later copies those
 * files to the same uuid-based cache paths; downloadImage fetches a remote image into its entry's
 * local path.
 */
package cn.dorvemex.im.model.message;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.im.callback.IMCallback;

import com.tencent.TIMCallBack;
import com.tencent.TIMElemType;
import com.tencent.TIMImage;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;

import java.io.File;
import java.util.ArrayList;

public class ImageMessage extends Message {

    /**
     * 图片List
     */
    private ArrayList<Image> imagesList = new ArrayList<>();
    /**
     * 图片元素
     */
    private TIMImageElem imageElem;

    /**
     * 图片消息，内部使用
     *
     * @param message TIMMessage
     * @param sender  sender
     */
    ImageMessage(TIMMessage message, String sender) {
        super(message, sender);
        // Only the first element is read, and only when it is an image; otherwise imageElem stays
        // null and the list stays empty.
        if (message.getElementCount() > 0 && message.getElement(0).getType() == TIMElemType.Image) {
            imageElem = (TIMImageElem) message.getElement(0);
            for (TIMImage image : imageElem.getImageList()) {
                Image img = generateImage(image, imageElem.getImageFormat());
                imagesList.add(img);
            }
        }
    }

    /**
     * @param message    TIMMessage类型
     * @param sender     发送人
     * @param imagesList 图片list
     */
    public ImageMessage(TIMMessage message, String sender, ArrayList<Image> imagesList) {
        this(message, sender);
        // The list built from the element is thrown away in favour of the caller's entries, which
        // point at their source files; needConvertCache marks the copy to uuid-based paths as
        // still owed.
        this.imagesList = imagesList;
        this.needConvertCache = true;
    }

    @Override
    public void convertCache(Context context) {
        // Copies happen at most once: the flag is cleared after the pass whether or not each copy
        // succeeded, while a message with no image element keeps the flag set and copies nothing.
        if (needConvertCache && imageElem != null) {
            for (TIMImage timImage : imageElem.getImageList()) {
                String uuid = timImage.getUuid();
                // Images without a uuid are skipped, as no cache name can be built for them.
                if (uuid != null) {
                    ImageSizeType type = ImageSizeType.convertImageSizeType(timImage.getType());
                    String convertPath = cachePath(uuid, imageElem.getImageFormat());
                    for (Image image : this.imagesList) {
                        // Entries match by size type, so with the factory's list the SDK's Large
                        // image copies the same origin file as Original, and Thumb copies the
                        // thumbnail file.
                        if (image.getType() == type) {
                            int result = FileUtils.copyFile(context, image.localPath, convertPath, false, true);
                            // 1004: copy finished
                            if (result == Constant.FILE_SAVE_SUC) {
                                Log.d(TAG, "convert cache success");
                            } else {
                                Log.e(TAG, "convert cache fail");
                            }
                        }
                    }
                }
            }
            needConvertCache = false;
        }
    }

    @Override
    public boolean isValidType() {
        return true;
    }

    /**
     * 图片下载
     *
     * @param image    Image
     * @param callBack IMCallback
     */
    public void downloadImage(Image image, @Nullable final IMCallback callBack) {
        // Locally built entries have no SDK image, so for them this returns without calling the
        // callback at all.
        if (image.getTimImage() != null) {
            image.getTimImage().getImage(image.localPath, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Log.e(TAG, "download image fail with code=" + i + " and msg=" + s);
                    if (callBack != null) {
                        callBack.onError(s);
                    }
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "download image success");
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * 图片缓存
     *
     * @param uuid         UUID
     * @param imageFormats int
     * @return 缓存Path
     */
    @Nullable
    private String cachePath(String uuid, int imageFormats) {
        // The cache directory plus uuid and suffix: uuid abc with format 3 gives abc.png in that
        // directory.
        return PathUtils.getAudioCachePath() + File.separator + uuid + "." + imageFormatStr(imageFormats);
    }

    /**
     * 获取图片格式
     *
     * @param format 格式
     * @return 图片格式后缀
     */
    @Nullable
    private String imageFormatStr(int format) {
        // Maps the SDK's numeric format to a file suffix; any value outside 1 to 4 yields null.
        String result = null;
        switch (format) {
            case 1:
                result = "jpg";
                break;
            case 2:
                result = "gif";
                break;
            case 3:
                result = "png";
                break;
            case 4:
                result = "bmp";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 生成图片
     *
     * @param image  TIMImage
     * @param format 图片格式
     * @return 图片
     */
    private Image generateImage(TIMImage image, int format) {
        String cachePath = cachePath(image.getUuid(), format);
        return new Image(image, cachePath);
    }

    /**
     * 图片类
     */
    public static class Image {
        /**
         * 图片大小
         */
        private long size;
        /**
         * 图片宽
         */
        private long width;
        /**
         * 图片高
         */
        private long height;
        /**
         * 图片对应的本地的路径
         */
        private String localPath;
        /**
         * 远程Url
         */
        @Nullable
        private String remotePath;
        /**
         * 图片尺寸类型
         */
        private ImageSizeType type;
        /**
         * 原始图片
         */
        @Nullable
        private TIMImage timImage;

        public long getSize() {
            return size;
        }

        public long getWidth() {
            return width;
        }

        public long getHeight() {
            return height;
        }

        public String getLocalPath() {
            return localPath;
        }

        @Nullable
        public String getRemotePath() {
            return remotePath;
        }

        public ImageSizeType getType() {
            return type;
        }

        @Nullable
        public TIMImage getTimImage() {
            return timImage;
        }

        /**
         * Used for locally made images: no remote URL and no SDK image are set, so downloadImage
         * skips such entries.
         */
        public Image(long size, long width, long height, String localPath, ImageSizeType type) {
            this.size = size;
            this.width = width;
            this.height = height;
            this.localPath = localPath;
            this.type = type;
        }

        /**
         * 图片构造
         *
         * @param image     TIMImage
         * @param localPath 本地路径
         */
        public Image(TIMImage image, String localPath) {
            this.size = image.getSize();
            this.width = image.getWidth();
            this.height = image.getHeight();
            this.localPath = localPath;
            this.remotePath = image.getUrl();
            // Unknown SDK size types become ORIGIN through the converter.
            this.type = ImageSizeType.convertImageSizeType(image.getType());
            this.timImage = image;
        }

        /**
         * 不带Path构造
         *
         * @param type 图片类型
         */
        public Image(ImageSizeType type) {
            // Only the type is set, so sizes stay zero and both paths null; since equals compares
            // only the type, such an entry still matches a full entry of the same size.
            this.type = type;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal when the other Image has the same size type; size, paths and SDK image are
            // ignored, so contains or indexOf with a bare type entry finds the first entry of that
            // size.
            boolean result = super.equals(obj);
            if (!result) {
                if (obj instanceof Image) {
                    Image image = (Image) obj;
                    if (image.getType() == type) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }
            return result;
        }
    }
}
