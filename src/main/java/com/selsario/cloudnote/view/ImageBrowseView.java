/*
 * Full-screen viewer for one stored image: after a short delay it sizes the image to fit the image
 * view while keeping its proportions, and the complete button returns to the previous screen.
 * refresh re-applies the app-wide background.
 */
package com.selsario.cloudnote.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.component.TouchImageView;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.view.base.BaseView;

public class ImageBrowseView extends BaseView {
	private TouchImageView imageview;
	private String imagePath;
	public ImageBrowseView(ActivityController context,String imagePath) {
		super(context);
		this.context = context;
		this.imagePath=imagePath;
		addView(LayoutInflater.from(context).inflate(R.layout.image_browse, null),
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		initialize();

		initButtons();
	}

	private void initialize() {
		imageview=(TouchImageView)findViewById(R.id.is_notePic);

	}

	private void initButtons() {
		Button btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.movePrevious();
			}
		});
		
	}
		
	/**
	 * Compares aspect ratios by cross-multiplying, with no floating point: a 400×200 image into
	 * 300×300 gives 120000 > 60000, so width 300 and height 200·300/400 = 150. Integer division
	 * truncates, and only an image reporting 0×0 reaches a division by zero.
	 */
	private int[] getFitSize(String imagePath,int destWidth,int destHeight){
		int[] size=BitmapUtils.getImageWH(imagePath);
		
		int[] fitSize=new int[2];
		if(size[0]*destHeight>size[1]*destWidth){
			fitSize[0]=destWidth;
			fitSize[1]=size[1]*destWidth/size[0];
		}
		else{
			fitSize[1]=destHeight;
			fitSize[0]=size[0]*destHeight/size[1];
		}
		return fitSize;

	}

	@Override
	public void load() {
		// delayed so the image view has been laid out and reports its size
		postDelayed(new Runnable(){

			@Override
			public void run() {
				// If the view is still unmeasured after the delay, both target sizes are 0 and the
				// fit size comes out 0×0.
				int[] size = getFitSize(imagePath,imageview.getWidth(),imageview.getHeight());
				imageview.setImage(
						BitmapUtils.loadBitmap(context, imagePath), size[0],size[1]);
			}
			
		}, 200);
		
	}

	@Override
	public void refresh() {
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);	
	}
	

}
