/*
 * Full-screen popup offering camera, gallery or cancel, which shows itself at the bottom of parent
 * and animates in as soon as it is constructed. Camera builds a timestamped .jpg path under
 * external storage /cxy/, keeps it for getCameraPath and starts capture with request code 185.
 * Gallery starts MultiImageBucketChooseActivity with request code 1, passing surplusSize as the
 * limit. The caller handles both results in the activity's onActivityResult and reads
 * getCameraPath after a camera result. The optional listener is told which choice was made after
 * the launch, and the popup then dismisses.
 */
package com.smile.applibrary.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.smile.applibrary.R;
import com.smile.applibrary.function.multi.MultiImageBucketChooseActivity;

import java.io.File;

public class PhotoPopupWindow extends PopupWindow{
	private final String pathNative ="/cxy/";  //拍照图片保存目录
	/**
	 * Empty until the camera button is pressed; each press replaces it with a new file path.
	 */
	private String path = "";//摄像头拍照之后保存照片的路径
	
	private Activity mActivity;
	private OnOpenPhotoListener mOnOpenPhotoListener;
	//允许添加的图片数量
	private int surplusSize = 9;
	
	public PhotoPopupWindow(final Activity activity, View parent){
		super();
		mActivity = activity;
		final View view = View.inflate(activity, R.layout.multi_item_popupwindow, null);
		final LinearLayout popupContainer = (LinearLayout) view.findViewById(R.id.multi_popupContainer);
		animIns(view, popupContainer);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);   //windows view的宽高
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);   //获得焦点
		setOutsideTouchable(true);// 设置非PopupWindow区域可触摸

		setContentView(view);
		// Shown from the constructor, so setSurplusSize and the listener must be set right after
		// construction; both are read only when a button is clicked.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		Button cameraBtn = (Button) view.findViewById(R.id.multi_popup_camera);
		Button photoBtn = (Button) view.findViewById(R.id.multi_popup_photo);
		Button cancelBtn = (Button) view.findViewById(R.id.multi_popup_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The out animation is started, but dismiss follows at once without waiting for it
				// to end.
				animOuts(view, popupContainer);
				dismiss();
			}
		});

		//点击拍照
		cameraBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takeCamera(mActivity);
				// The listener is optional and set through setOnChangeStatusListener; it runs
				// after the camera has been launched.
				if(mOnOpenPhotoListener != null){
					mOnOpenPhotoListener.onOpenPhotoListener();
				}
				dismiss();
			}
		});
		
		//点击从相册中选择图片
		photoBtn.setOnClickListener( new View.OnClickListener() {   
            public void onClick(View v) {   
                Intent intent = new Intent(mActivity,MultiImageBucketChooseActivity.class);   
                // Under "can_add_image_size", the chooser receives how many images may still be
                // added.
                intent.putExtra("can_add_image_size", surplusSize);
                mActivity.startActivityForResult(intent, 1); 
                if(mOnOpenPhotoListener != null){
                	mOnOpenPhotoListener.onOpenGalleryListener();
                }
                dismiss();
            }   
        }); 
	}
	
	// 设置透明度动画效果
	private void animIns(View view,LinearLayout popupContainer){
		view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.multi_alpha_ins));
		popupContainer.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.multi_tran_in));
	}
		
	// 设置透明度动画效果
	private void animOuts(View view,LinearLayout popupContainer){
		view.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.multi_alpha_out));
		popupContainer.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.multi_tran_out));
		update();
	}
	
	public void setSurplusSize(int size){
		// Out-of-range values reset to 9 rather than being clamped: 5 stays 5, while 0, negatives
		// and 12 all become 9.
		if(size >0 && size <= 9){
			surplusSize = size;
		}else{
			surplusSize = 9;
		}
	}
	 
	/**
	 * 调用系统拍照功能并保存照片
	 * @param activity
	 */
	private void takeCamera(Activity activity){
        //启动系统相机
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	    //1.创建修改文件路径
	    File vDirPath = new File(Environment.getExternalStorageDirectory() +pathNative, String.valueOf(System.currentTimeMillis())+".jpg");  

	    // A missing file gets its parent folders created first; a file that already exists under
	    // the same millisecond name is deleted so the camera writes a fresh one.
	    if (!vDirPath.exists()) {  
	    	File vFile = vDirPath.getParentFile();  
	    	vFile.mkdirs();// 创建文件夹  
	    } else {  
	    	if (vDirPath.exists()) {  
	    		vDirPath.delete();  
	    	}  
	    }
	    // Recorded before the camera starts so getCameraPath can find the photo when the result
	    // comes back.
	    path = vDirPath.getPath();
	    
	    //2.获取原始图片(摄像头拍照所得)的Uri
	    Uri uri = Uri.fromFile(vDirPath);
	    //3.设置参数
	    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);  
	    // The file Uri passed as EXTRA_OUTPUT tells the camera app where to write the full image;
	    // results come back under request code 185.
	    activity.startActivityForResult(openCameraIntent, 185);
	}
	
	public String getCameraPath(){
		return path;
	}
	
	public void setOnChangeStatusListener(OnOpenPhotoListener mOnOpenPhotoListener){
		this.mOnOpenPhotoListener = mOnOpenPhotoListener;
	}
	
	/**
	 * Separate callbacks for the gallery and camera choices, each called after its activity has
	 * been started.
	 */
	public interface OnOpenPhotoListener{
		public void onOpenGalleryListener();
		public void onOpenPhotoListener();
	}
}
