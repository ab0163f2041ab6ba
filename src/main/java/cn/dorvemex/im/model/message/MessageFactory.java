/*
 * Static builders that turn SDK messages, local images, sound files and times into message models.
 * Incoming SDK messages are sorted by the type of their single element; outgoing ones get a fresh
 * SDK message whose sender is the logged-in user, with an image first saved as a PNG file and
 * given ORIGIN, LARGE and, when it decodes, THUMB entries.
 */
package cn.dorvemex.im.model.message;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.Util.BitmapUtils;
import cn.dorvemex.android.babyplan.Util.FileUtils;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.Size;

import com.tencent.TIMElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;

import java.io.File;
import java.util.ArrayList;

public class MessageFactory {
    private static final String TAG = "MessageFactory";

    /**
     * Width and height limit handed to the thumbnail decode as a Size.
     */
    private static final long THUMB_MAX_LENGTH = 190;

    /**
     * 消息生成
     *
     * @param message 消息
     * @return 消息
     */
    @Nullable
    public static Message createMessage(TIMMessage message) {
        // Only one-element messages are converted: image and sound elements become their models,
        // while any other type or element count gives null.
        if (message.getElementCount() == 1) {
            TIMElem elem = message.getElement(0);
            switch (elem.getType()) {
                case Image:
                    return new ImageMessage(message, message.getSender());
                case Sound:
                    return new SoundMessage(message, message.getSender());
                default:
                    break;
            }
        } else {
            Log.e(TAG, "Does not support the message which contains more than one or less than one elem.");
        }
        return null;
    }

    /**
     * 创建图片消息
     *
     * @param imagePath 本地图片Path
     * @return 图片消息对象
     */
    @Nullable
    public static Message createImageMessage(String imagePath) {
        Message message = null;
        // A file that cannot be decoded gives null rather than a message.
        Bitmap bitmap = BitmapUtils.decodeBitmap(imagePath, null);
        if (bitmap != null) {
            message = createImageMessage(bitmap);
        } else {
            Log.e(TAG, "create image message fail, bitmap is null.");
        }
        return message;
    }

    /**
     * @param bitmap 图片
     * @return ImageMessage
     */
    public static Message createImageMessage(Bitmap bitmap) {
        ArrayList<ImageMessage.Image> list = new ArrayList<>();

        // The file name carries the current time in milliseconds and no extension, though its
        // content is PNG.
        String originPath = PathUtils.getImageCachePath() + File.separator + "uploadImage_" + System.currentTimeMillis();
        BitmapUtils.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, originPath);
        ImageMessage.Image image = new ImageMessage.Image(bitmap.getByteCount(), bitmap.getWidth(), bitmap.getHeight(), originPath, ImageSizeType.ORIGIN);
        list.add(image);

        // LARGE shares the origin file and the full bitmap's byte count and dimensions, so a 1000
        // by 800 bitmap yields two 1000 by 800 entries on one path.
        ImageMessage.Image largeImage = new ImageMessage.Image(bitmap.getByteCount(), bitmap.getWidth(), bitmap.getHeight(), originPath, ImageSizeType.LARGE);
        list.add(largeImage);

        Size size = new Size(THUMB_MAX_LENGTH, THUMB_MAX_LENGTH);
        // The thumbnail is decoded back from the saved file; if that fails the list holds only
        // ORIGIN and LARGE.
        Bitmap thumb = BitmapUtils.decodeBitmap(originPath, size);
        if (thumb != null) {
            // This reads the clock a second time, so the thumbnail's millisecond part may differ
            // from the origin file's.
            String thumbPath = PathUtils.getImageCachePath() + File.separator + "uploadImage_" + System.currentTimeMillis() + "_thumb";
            BitmapUtils.saveBitmap(thumb, Bitmap.CompressFormat.PNG, thumbPath);
            ImageMessage.Image thumbImage = new ImageMessage.Image(thumb.getByteCount(), thumb.getWidth(), thumb.getHeight(), thumbPath, ImageSizeType.THUMB);
            list.add(thumbImage);
        }
        TIMImageElem elem = new TIMImageElem();
        // Only the origin file is attached to the SDK element; the LARGE and THUMB entries live in
        // the local list that the public ImageMessage constructor keeps for convertCache.
        elem.setPath(originPath);
        elem.setLevel(1);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        String loginUser = TIMManager.getInstance().getLoginUser();
        message.setSender(loginUser);

        return new ImageMessage(message, message.getSender(), list);
    }

    public static Message createEmptySoundMessage() {
        // The sound element gets no path or duration here.
        TIMSoundElem elem = new TIMSoundElem();
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        String loginUser = TIMManager.getInstance().getLoginUser();
        message.setSender(loginUser);
        return new SoundMessage(message, message.getSender());
    }

    /**
     * 创建语音消息
     *
     * @param soundPath 本地语音文件Path
     * @param duration  时间
     * @return 语音消息
     */
    @Nullable
    public static Message createSoundMessage(String soundPath, long duration) {
        Message message = null;
        // A missing file gives null; the duration goes to the SDK unchanged.
        if (FileUtils.checkFilePathExists(soundPath)) {
            TIMSoundElem elem = new TIMSoundElem();
            elem.setPath(soundPath);
            elem.setDuration(duration);
            TIMMessage timMessage = new TIMMessage();
            timMessage.addElement(elem);
            String loginUser = TIMManager.getInstance().getLoginUser();
            timMessage.setSender(loginUser);
            message = new SoundMessage(timMessage, timMessage.getSender());
        } else {
            Log.e(TAG, "create sound message fail, sound file does not exist.");
        }
        return message;
    }

    /**
     * 创建时间消息, 仅在本地使用
     *
     * @return 时间消息
     */
    public static Message createTimeTipMessage() {
        return createTimeTipMessage(System.currentTimeMillis());
    }

    public static Message createTimeTipMessage(long ms) {
        TIMMessage tipMessage = new TIMMessage();
        tipMessage.convertToImportedMsg();
        // Integer division drops the milliseconds: 1500 ms becomes 1 s, which the Message
        // constructor turns back into 1000 ms.
        tipMessage.setTimestamp(ms / 1000);
        String loginUser = TIMManager.getInstance().getLoginUser();
        tipMessage.setSender(loginUser);
        return new TimeTipMessage(tipMessage, tipMessage.getSender());
    }
}
