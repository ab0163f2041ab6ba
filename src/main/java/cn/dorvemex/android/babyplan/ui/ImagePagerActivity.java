/*
 * Shows a full-screen, swipeable, zoomable viewer for a list of images, opened at a given page
 * with the lists, position and a mode taken from the intent extras. onCreate prefers saved state
 * over the extras and wires ImagePagerAdapter into the HackyViewPager and the page indicator. In
 * mode 4 each page decodes a local file and caches it; in other modes it shows the thumbnail while
 * BabyApi downloads the full image. The menu button, a long press and the Menu key open a dialog
 * whose save option hands the cached bitmap's key to SavePicThread. The cache lookup in
 * getPagerBitmap decides whether the button and the long press open that menu.
 */
package cn.dorvemex.android.babyplan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.babyplan.Util.PathUtils;
import cn.dorvemex.android.babyplan.Util.StringUtils;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.Util.YiImageUtil;
import cn.dorvemex.android.babyplan.common.Constant;
import cn.dorvemex.android.babyplan.common.MessageMutiDialog;
import cn.dorvemex.android.babyplan.common.SavePicThread;
import cn.dorvemex.android.babyplan.widget.MyButton;
import cn.dorvemex.android.imagemanager.ImageCacheManager;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.photoview.PhotoView;
import cn.dorvemex.photoview.PhotoViewAttacher;
import cn.duowan.mobile.netroid.NetroidError;
import cn.duowan.mobile.netroid.toolbox.ImageLoader;
import cn.cyvitra.CirclePageIndicator;
import cn.cyvitra.HackyViewPager;
import cn.cyvitra.PageIndicator;

import java.util.ArrayList;

/**
  * 浏览大图时
  */
public class ImagePagerActivity  extends BaseActivity implements  View.OnClickListener {
	private final static String TAG = "lqn-ImagePagerActivity";
	private MyApplication myApplication;
	private MyButton returnButton,menuButton;
	private TextView titleView;
	PageIndicator mIndicator;
	private int mode;//标记从哪里打开的
	/**
	 * imageList and thumbList are read together by index, and the size of imageList sets the page
	 * count.
	 */
	private ArrayList<String> imageList;
	private ArrayList<String> thumbList;
	HackyViewPager pager;
	/**
	 * Starting page; after a restore it is the page that was showing when state was saved.
	 */
	private int position;
	private RelativeLayout titleLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"------------------onCreate");
		myApplication = (MyApplication) getApplication();
        setContentView(R.layout.image_pager_content);

        titleLayout = (RelativeLayout) findViewById(R.id.titlebar_bg);
        returnButton = (MyButton) findViewById(R.id.returnBtn);
        returnButton.setOnClickListener(this);
        returnButton.setBtnSelector(R.drawable.back0, R.drawable.back1);
        titleView = (TextView) findViewById(R.id.title_text);
        menuButton = (MyButton) findViewById(R.id.menuBtn);
        menuButton.setOnClickListener(this);
        menuButton.setBtnSelector(R.drawable.menu_sel);
        // Stays disabled until a page's full image arrives over the network (see onSuccess in the
        // adapter).
        menuButton.setEnabled(false);
		Bundle bundle = this.getIntent().getExtras();
		mode = bundle.getInt("imagesMode");//标记从哪里过来的
		position = bundle.getInt("imagesPosition");
		imageList = bundle.getStringArrayList("imagesUrl");
		thumbList = bundle.getStringArrayList("imagesThumbUrl");
		// Saved state overrides the extras, so after recreation the viewer returns to the page
		// that was showing rather than to the launch position.
		if(savedInstanceState != null){
			mode = savedInstanceState.getInt("imagesMode");//标记从哪里过来的
			position = savedInstanceState.getInt("imagesPosition");
			imageList = savedInstanceState.getStringArrayList("imagesUrl");
			thumbList = savedInstanceState.getStringArrayList("imagesThumbUrl");
		}
		// Without both lists there is nothing to page through, so the activity closes at once.
		if(imageList == null || thumbList == null){
			Log.e(TAG,"------------error  imageList == null");
			this.finish();
			return;
		}
		pager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this,imageList,thumbList);
		pager.setAdapter(imagePagerAdapter);
		pager.setCurrentItem(position);
		
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);  
		mIndicator.setViewPager(pager);
        // In modes 0 and 1 only the images show: the title bar and the indicator are hidden.
        if(mode == 0 || mode == 1){
	        titleLayout.setVisibility(View.INVISIBLE);
	        this.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		outState.putInt("imagesMode", mode);//标记从哪里过来的
		// Stores the current page rather than the launch position, so a recreated viewer reopens
		// where the user left off.
		outState.putInt("imagesPosition", pager.getCurrentItem());
		outState.putStringArrayList("imagesUrl", imageList);
		outState.putStringArrayList("imagesThumbUrl", thumbList);
    }
	
	/**
	 * 获取当前页面的bitmap
	 * @return
	 */
	private Bitmap getCurrentPageBitmap() {
		int position = pager.getCurrentItem();
		return getPagerBitmap(position);
	}

	/**
	 * Returns the cached full bitmap for a page, or null when the index is out of range or the
	 * bitmap is not in the cache. The key is built from the download URI for the name at size 0,
	 * 0, which is the same key the local-image path stores under and savePicToLocal passes to
	 * SavePicThread.
	 */
	private Bitmap getPagerBitmap(int position) {
		if(pager != null && (position >= 0) && (position < imageList.size())){
			return ImageCacheManager.getInstance().getImageCache().getBitmap(ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(imageList.get(position)),0,0));
		}else{
			return null;
		}
	}
	
	/**
	 * 保存图片到本地
	 * @param index
	 */
	private void savePicToLocal(int index) {
		// The file name comes from the URL and the target folder from PathUtils.getDownLoadPath.
		// The thread reports PIC_SAVE_SUC, PIC_SAVE_FAIL or PIC_SAVE_RE, each mapped to its own
		// toast, and any other code shows nothing.
		String picUrl = imageList.get(index);
		new SavePicThread(this, new SavePicThread.SavePicCallback() {
			
			@Override
			public void savePicSuc(int result) {
				if(result == Constant.PIC_SAVE_SUC){
					ToastUtils.show(ImagePagerActivity.this, getString(R.string.save_pic_suc), Toast.LENGTH_LONG);
				}else if(result == Constant.PIC_SAVE_FAIL){
					ToastUtils.show(ImagePagerActivity.this, getString(R.string.save_pic_fail), Toast.LENGTH_LONG);
				}else if(result == Constant.PIC_SAVE_RE){
					ToastUtils.show(ImagePagerActivity.this, getString(R.string.pic_exist), Toast.LENGTH_LONG);
				}
			}
		}, ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(picUrl),0,0), PathUtils.getDownLoadPath(), StringUtils.getNameFromUrl(picUrl),true).start();
	}
	@Override
	public void onClick(View v) {
		// Clicks are ignored while isBack is true.
		if (isBack) {
			return;
		}
		switch (v.getId()) {
			case R.id.returnBtn:
				backToLastScene();
				break;
            case R.id.menuBtn:
                // The menu opens only once the current page's full bitmap is cached, because its
                // one action saves that bitmap.
                if(getCurrentPageBitmap()==null){
                	return;
                }
                clickMenu(pager.getCurrentItem());
                break;
			default:
				break;
		}
	}
	
	private void backToLastScene(){
        finish();
        // No enter animation is used, and this screen shrinks out as it closes.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.pic_scale_decrease_out);// 设置转换效果
	}
	
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isBack) {
            return true;
        }
        // The hardware Menu key opens the menu for the current page and the event is consumed;
        // other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                clickMenu(pager.getCurrentItem());
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    /**
    * 点击菜单
    */
	private void clickMenu(final int currentItem) {
    	// Of the four dialog callbacks only item2 acts: it saves the image at the page index
    	// captured when the menu was opened.
    	MessageMutiDialog dialog = new MessageMutiDialog(ImagePagerActivity.this, R.layout.dialog_message_muti, R.style.mdialog, Constant.PIC_BIG_DIALOG,currentItem,false,new MessageMutiDialog.DialogCallback() {
			@Override
			public void item4() {
				
			}
			@Override
			public void item3() {
				
			}
			@Override
			public void item2() {//保存图片到手机
				savePicToLocal(currentItem);
			}
			@Override
			public void item1() {
				
			}
		});
    	dialog.show();
    }
    @Override
	public void onBackPressed() {
        backToLastScene();
	}
    @Override
    protected void onResume() {

        super.onResume();
        Log.w(TAG, "-----------------------onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "-----------------------onDestroy");
    }
	// ===========================================================
	// Inner class
	// ===========================================================

	private class ImagePagerAdapter extends PagerAdapter {

		private Context mContext;
		private ArrayList<String> imageList,thumbList;
		private LayoutInflater inflater;

		/**
		 * Stores the given lists without copying them, so the page count follows the activity's
		 * imageList.
		 */
		ImagePagerAdapter(Context context,ArrayList<String> imageList,ArrayList<String> thumbList) {
			this.imageList = imageList;
			this.thumbList = thumbList;
			mContext = context;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Builds one page from a zoomable PhotoView for the full image, a plain ImageView for
			// the thumbnail and a progress overlay.
			View imageLayout = inflater.inflate(R.layout.image_pager_item, view, false);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ImageView thumbImageView = (ImageView) imageLayout.findViewById(R.id.thumb);
			final RelativeLayout progress = (RelativeLayout) imageLayout.findViewById(R.id.progress_layout);
			
			// Local images are decoded synchronously and put into the cache under the download-uri
			// key at size 0, 0. This lets the save and menu checks find them the same way as network
			// images.
			if(mode == 4){//本地图片显示
				titleLayout.setVisibility(View.INVISIBLE);
				Bitmap bp = YiImageUtil.getLocalBitmap(imageList.get(position));
				ImageCacheManager.getInstance().getImageCache().putBitmap(ImageLoader.getCacheKey(BabyApi.getLoaddownUriFormName(imageList.get(position)),0,0), bp);
				imageView.setImageBitmap(bp);
				progress.setVisibility(View.GONE);
			}else{
				// Network path: the progress overlay and the thumbnail show first while BabyApi
				// fetches the full image for this position.
				progress.setVisibility(View.VISIBLE);
				String thumbUrl = thumbList.get(position);
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(thumbUrl, thumbImageView, myApplication.normalImageOptions);
				BabyApi.getInstance(mContext).downLoadImage(imageView, 0, 0, imageList.get(position), R.drawable.head_transparent, R.drawable.head_transparent, 
						new ImageLoader.ImageListener() {
						
						@Override
						public void onSuccess(ImageLoader.ImageContainer response, boolean isImmediate) {
							// Only a non-null bitmap switches the page over. The full image then
							// fills the page, the thumbnail and progress are hidden, and the menu
							// button is enabled; an error leaves the thumbnail and progress in
							// place.
							if(response.getBitmap() != null){
								imageView.setBackgroundColor(Color.TRANSPARENT);
								imageView.setImageBitmap(response.getBitmap());
								imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
								imageView.setVisibility(View.VISIBLE);
								progress.setVisibility(View.GONE);
								thumbImageView.setVisibility(View.GONE);
								menuButton.setEnabled(true);
							}
						}
						@Override
						public void onError(NetroidError error) {
						}
					});
			}
			
			// A long press opens the same menu as the button, under the same cached-bitmap check,
			// and is consumed either way.
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(getCurrentPageBitmap() == null){
						return true;
					}
					clickMenu(pager.getCurrentItem());
					return true;
				}
			});
			// A single tap on the photo closes the viewer.
			imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					backToLastScene();
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the inflated layout itself, so a view belongs to a page only when
			// it is that same layout.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own; the current page is saved by the activity in
			// onSaveInstanceState.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
