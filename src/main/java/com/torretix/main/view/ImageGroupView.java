/*
 * Lays out up to nine image URIs as a composite picture inside a fixed-size box, loading each one
 * asynchronously into its own child ImageView. The attribute constructors read the target width
 * and height as dp and convert them to pixels once, and init configures the shared image loader
 * and rounded display options. setImageList clears the children and picks a layout from the count:
 * single, side-by-side pair, one over two, or a square grid. It sizes every tile from the row and
 * column counts returned by getCloumnRow. setImageResource sends a drawable id through the same
 * path.
 */
package com.torretix.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torretix.main.R;
import com.torretix.main.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片合并控件
 */
public class ImageGroupView extends RelativeLayout {
	/**
	 * After setImageList this holds at most nine entries; above nine it is a subList view of the
	 * caller's list, so later changes to that list show through.
	 */
	private List<String> mGroupMemberResource = new LinkedList<String>();//传入的图片组
	private Context mContext;//上下文
	private int mBackLayoutWidth = 0;//控件显示宽高
	private int mBackLayoutHeight = 0;
	
	private DisplayImageOptions options;// 配置图片加载及显示选项  
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();  
	private ImageLoader imageLoader = ImageLoader.getInstance();  //ImageLoader类 
	/**
	 * Left at 0, so every margin term in the tile arithmetic adds nothing.
	 */
	private int margin = 0;//合并图片 子图片间隔
	private float _density;

	/*-----------------------构造函数----------------------------*/
	public ImageGroupView(Context context) {
		super(context);
		init(context);
		this.mContext = context;
	}

	@SuppressLint("Recycle")
	public ImageGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		this.mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.imagegroupview);
		// Styleable indices 0 and 1 are width then height, defaulting to 78; at density 2.0 that
		// becomes 156 px each below.
		mBackLayoutWidth = typedArray.getInt(0, 78);
		mBackLayoutHeight = typedArray.getInt(1, 78);
		typedArray.recycle();
		
		_density = getResources().getDisplayMetrics().density; // 密度值
		
		//控件宽度适配计算
		mBackLayoutWidth=(int)(mBackLayoutWidth*_density);
		mBackLayoutHeight=(int)(mBackLayoutHeight*_density);
	}
	public ImageGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		this.mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.imagegroupview);
		mBackLayoutWidth = typedArray.getInt(0, 78);
		mBackLayoutHeight = typedArray.getInt(1, 78);
		typedArray.recycle();
		
		_density = getResources().getDisplayMetrics().density; // 密度值
		//控件宽度适配计算
		mBackLayoutWidth=(int)(mBackLayoutWidth*_density);
		mBackLayoutHeight=(int)(mBackLayoutHeight*_density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	
	public void setImageResource(int imageResId){
		try{
			LinkedList<String> listItem=new LinkedList<String>();
			listItem.add("drawable://"+imageResId);
			setImageList(listItem);
		}catch (Exception e) {
			LogUtil.e(Log.getStackTraceString(e));
		}
		
	}

	/**
	 * 设置图片组
	 * 
	 * @param groupMemberResource
	 */
	public void setImageList(LinkedList<String> groupMemberResource) {
		// Old tiles go first, so an empty list leaves no children and the background untouched.
		removeAllViews();
		if (groupMemberResource.size() > 9) {//大于9个只取前9个
			this.mGroupMemberResource = groupMemberResource.subList(0, 9);
		} else {
			this.mGroupMemberResource = groupMemberResource;
		}
		// Index 0 is rows and index 1 is columns, both ceil(sqrt(n)): 2 gives 2x2, 5 and 9 both
		// give 3x3.
		int[] mCloumnRow = getCloumnRow();
		int mSize = mGroupMemberResource.size();
		ImageView mImageView;
		LayoutParams mLayoutParams;
		boolean isContinue = true;
		String mImageURL = "";
		for(int i=0;i<mGroupMemberResource.size();i++){
			
		}
		if (mSize > 0) {
			if (Build.VERSION.SDK_INT >= 16) {
				setBackground(null);
			} else {
				setBackgroundDrawable(null);
			}
			// Tile size is the span minus margins, divided by the column or row count, minus a 5
			// px gap; at 156 px and margin 0, one image gives 151, two to four give 73, five to
			// nine give 47.
			int imageWidth = (mBackLayoutWidth-(margin*(mCloumnRow[1]+1) )) / mCloumnRow[1]-5, imageHeight = (mBackLayoutHeight-(margin*(mCloumnRow[0]+1) )) / mCloumnRow[0]-5;//宽 高
			
			if (1 == mSize) {//只有一个
				mImageView = new ImageView(mContext);
				mLayoutParams = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams.leftMargin = margin;
				// Vertically centred: (156 - 151) / 2 = 2 px from the top.
				mLayoutParams.topMargin = (mBackLayoutHeight - imageHeight) / 2;
				mImageView.setLayoutParams(mLayoutParams);
				imageLoader.displayImage(mGroupMemberResource.get(0), mImageView, options, animateFirstListener);  
				addView(mImageView);
			} else if (2 == mSize) {//两个的时候
				
				mImageView = new ImageView(mContext);
				mLayoutParams = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams.leftMargin = margin;
				mLayoutParams.topMargin = (mBackLayoutHeight - imageHeight) / 2;
				mImageView.setLayoutParams(mLayoutParams);
				imageLoader.displayImage(mGroupMemberResource.get(0), mImageView, options, animateFirstListener);  
				addView(mImageView);

				mImageView = new ImageView(mContext);
				mLayoutParams = new LayoutParams(imageWidth, imageHeight);
				// The second tile starts at the midpoint, 78 px in a 156 px view, leaving a 5 px
				// gap after the 73 px first tile; both share the centred top (156 - 73) / 2 = 41.
				mLayoutParams.leftMargin = mBackLayoutWidth / 2 + margin / 2;
				mLayoutParams.topMargin = (mBackLayoutHeight - imageHeight) / 2;
				mImageView.setLayoutParams(mLayoutParams);
				imageLoader.displayImage(mGroupMemberResource.get(1), mImageView, options, animateFirstListener);  
				addView(mImageView);
			} else if (3 == mSize) {//三个的时候
				mImageView = new ImageView(mContext);
				mLayoutParams = new LayoutParams(imageWidth, imageHeight);
				// The top tile is centred horizontally at (156 - 73) / 2 = 41; the other two sit
				// side by side from the vertical midpoint down.
				mLayoutParams.leftMargin = (mBackLayoutWidth - imageWidth) / 2;
				mLayoutParams.topMargin = margin;
				mImageView.setLayoutParams(mLayoutParams);
				imageLoader.displayImage(mGroupMemberResource.get(0), mImageView, options, animateFirstListener);  
				addView(mImageView);

				mImageView = new ImageView(mContext);
				mLayoutParams = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams.leftMargin = margin;
				mLayoutParams.topMargin = mBackLayoutHeight / 2 + margin / 2;
				mImageView.setLayoutParams(mLayoutParams);
				imageLoader.displayImage(mGroupMemberResource.get(1), mImageView, options, animateFirstListener);  
				addView(mImageView);

				mImageView = new ImageView(mContext);
				mLayoutParams = new LayoutParams(imageWidth, imageHeight);
				mLayoutParams.leftMargin = mBackLayoutWidth / 2 + margin / 2;
				mLayoutParams.topMargin = mBackLayoutHeight / 2 + margin / 2;
				mImageView.setLayoutParams(mLayoutParams);
				imageLoader.displayImage(mGroupMemberResource.get(2), mImageView, options, animateFirstListener);  
				addView(mImageView);
			} else {//四个及以上时按网格排列
				for (int i = 0; i < mCloumnRow[0]; i++) {
					for (int j = 0; j < mCloumnRow[1]; j++) {
						// Row-major index; with 5 images on a 3x3 grid, index 5 is reached at row
						// 1, column 2, which sets isContinue false and ends both loops, leaving
						// the third row empty.
						int index = mCloumnRow[1] * i + j;
						if (index > mSize - 1) {
							isContinue = false;
							break;
						} else {
							mImageURL = mGroupMemberResource.get(index);
						}
						mImageView = new ImageView(mContext);
						mLayoutParams = new LayoutParams(imageWidth, imageHeight);
						// Cells are offset by whole tile widths plus a fixed 2 px, so with 47 px
						// tiles the columns start at 2, 49 and 96.
						mLayoutParams.leftMargin = j * imageWidth + margin * (j + 1)+2;
						mLayoutParams.topMargin = i * imageHeight + margin * (i + 1)+2;
						mImageView.setLayoutParams(mLayoutParams);
						imageLoader.displayImage(mImageURL, mImageView, options, animateFirstListener);  
						addView(mImageView);
					}
					if (!isContinue) {
						break;
					}
				}
			}
		}

	}

	private void init(final Context context) {
		// The loader is a process-wide singleton, so every instance configures the same object
		// with default settings.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));  
		// 使用DisplayImageOption.Builder()创建DisplayImageOptions   
		options = new DisplayImageOptions.Builder()  
		    		.showImageForEmptyUri(R.drawable.portal_add)  
		    		.showImageOnFail(R.drawable.portal_add)  
		    		.cacheInMemory(true)  
		    		.cacheOnDisk(true)
		    		.displayer(new RoundedBitmapDisplayer(100))  //圆角 100px;
		    		.build();  

	}

	/**
	 * 得到列数和行数
	 * 
	 * @return
	 */
	private int[] getCloumnRow() {
		// An empty list still yields 1x1, so the tile-size division in setImageList never divides
		// by zero.
		int[] mColumnRow = new int[2];
		int listSize = mGroupMemberResource.size();
		if (listSize > 0) {
			int columnNum = (int) Math.ceil(Math.sqrt(listSize));
			int rowNum = columnNum;
			mColumnRow[0] = rowNum;
			mColumnRow[1] = columnNum;
		} else {
			mColumnRow[0] = 1;
			mColumnRow[1] = 1;
		}
		return mColumnRow;
	}
	
	/**
	 * Passed to every displayImage call; its onLoadingComplete override is empty, so finished
	 * loads trigger no extra work.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
		  
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());  
	  
		@Override  
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
	    }  
	}  
}
