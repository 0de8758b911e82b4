/*
 * Groups the menu items marked for the main screen into rows of four and shows each row as a list
 * entry of four coloured tiles. setList builds the rows and getView turns one row into a view. For
 * each tile, setLayoutBackGroud first clears the tile and gives it its palette colour, then
 * setLayout loads the icon and attaches a click handler. A click clears the item's "new" flag in
 * the shared AppContext menu list, then opens either the feedback screen or a web page. A static
 * listener fades each icon in only the first time its URI is shown.
 */
package com.eltevo.mh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.mh.mode.MenuInfo;
import com.eltevo.mh.vpn.WebviewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MenuListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each inner list is one screen row of at most four items, kept in their filtered order;
	 * setList clears and rebuilds it.
	 */
	private List<List<MenuInfo>> rows = new ArrayList<List<MenuInfo>>();
	private LayoutInflater inflater;
	private ImageLoadingListener animateFirstListener ;
	/**
	 * Tile n of the flattened grid (row*4 + column) uses entry n mod 8, so even rows take the
	 * first four colours and odd rows the last four.
	 */
	private String[] colorStr = {"#1ba1e2","#9b59bb","#41bb19","#1570a6","#e44d4d","#fe781e","#d9274b","#d9a916"};
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public MenuListAdapter(Context context, List<MenuInfo> itemLists) {
		animateFirstListener = new AnimateFirstDisplayListener(context);
		imageLoader = AppContext.getInstance().getImageLoader();
		// A placeholder resource of 0 sets no image for the loading, empty-URI or failure cases;
		// icons are cached in memory and on disc and drawn with a corner radius of 0.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(0)
		.showImageForEmptyUri(0)
		.showImageOnFail(0)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		setList(itemLists);
		this.context = context;
		inflater = LayoutInflater.from(context);

	}
	
	/**
	 * Items whose isShowInMainScreen is false are skipped; an empty result leaves rows empty, so
	 * getCount returns 0.
	 */
	public void setList(List<MenuInfo> itemLists) {
		rows.clear();
		List<MenuInfo> shownItems = new ArrayList<MenuInfo>();
		for (MenuInfo mInfo : itemLists) {
			if(mInfo.isShowInMainScreen()){
				shownItems.add(mInfo);
			}
		}
		if(shownItems.size() > 0){
			// This is ceiling division: 9 shown items give (9-1)/4+1 = 3 rows holding 4, 4 and 1
			// items.
			int totalRow = (shownItems.size() - 1) / 4 + 1;
			for(int i = 0;i <totalRow;i++){
				List<MenuInfo> row = new ArrayList<MenuInfo>();
				for(int j = 0;j<4;j++){
					int index = i * 4 + j;
					if(index >= shownItems.size()){
						break;
					}
					row.add(shownItems.get(index));
				}
				rows.add(row);
			}
		}
	}


	public int getCount() {
		return rows.size();
	}


	public Object getItem(int position) {
		return rows.get(position);
	}


	public long getItemId(int position) {
		return position;
	}


	/**
	 * A new row view is inflated on each call, and its four tile groups are looked up by their
	 * numbered ids.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final List<MenuInfo> menuInfos = rows.get(position);
		View view = inflater.inflate(R.layout.list_item, null, false);
		RelativeLayout riLayout1 = (RelativeLayout) view.findViewById(R.id.list_item_linearlayout1);
		ImageView img1 = (ImageView) view.findViewById(R.id.list_item_im_logo1);
		ImageView newImg1 = (ImageView) view.findViewById(R.id.list_item_im_new1);
		TextView tvTextView1 = (TextView)view.findViewById(R.id.list_item_tv_name1);
		
		RelativeLayout riLayout2 = (RelativeLayout) view.findViewById(R.id.list_item_linearlayout2);
		ImageView img2 = (ImageView) view.findViewById(R.id.list_item_im_logo2);
		ImageView newImg2 = (ImageView) view.findViewById(R.id.list_item_im_new2);
		TextView tvTextView2 = (TextView)view.findViewById(R.id.list_item_tv_name2);

		
		RelativeLayout riLayout3 = (RelativeLayout) view.findViewById(R.id.list_item_linearlayout3);
		ImageView img3 = (ImageView) view.findViewById(R.id.list_item_im_logo3);
		ImageView newImg3 = (ImageView) view.findViewById(R.id.list_item_im_new3);
		TextView tvTextView3 = (TextView)view.findViewById(R.id.list_item_tv_name3);

		
		RelativeLayout riLayout4 = (RelativeLayout) view.findViewById(R.id.list_item_linearlayout4);
		ImageView img4 = (ImageView) view.findViewById(R.id.list_item_im_logo4);
		ImageView newImg4 = (ImageView) view.findViewById(R.id.list_item_im_new4);
		TextView tvTextView4 = (TextView)view.findViewById(R.id.list_item_tv_name4);

		//清空
		setLayoutBackGroud(riLayout1,img1,tvTextView1,position,0);
		setLayoutBackGroud(riLayout2,img2,tvTextView2,position,1);
		setLayoutBackGroud(riLayout3,img3,tvTextView3,position,2);
		setLayoutBackGroud(riLayout4,img4,tvTextView4,position,3);
		// The calls above reset all four tiles. In a short last row, the tiles with no item keep
		// their colour but get no text, icon or click action; this loop fills only the tiles that
		// have an item.
		for (int i = 0; i < menuInfos.size(); i++) {
			switch (i) {
			case 0:
				setLayout(riLayout1,img1,menuInfos.get(i));
				tvTextView1.setText(menuInfos.get(0)==null?"":menuInfos.get(0).getTitle());
				newImg1.setVisibility(menuInfos.get(0).isShowNew()?View.VISIBLE:View.GONE);
				break;
			case 1:
				setLayout(riLayout2,img2,menuInfos.get(i));
				tvTextView2.setText(menuInfos.get(1)==null?"":menuInfos.get(1).getTitle());
				newImg2.setVisibility(menuInfos.get(1).isShowNew()?View.VISIBLE:View.GONE);
				break;
			case 2:
				setLayout(riLayout3,img3,menuInfos.get(i));
				tvTextView3.setText(menuInfos.get(2)==null?"":menuInfos.get(2).getTitle());
				newImg3.setVisibility(menuInfos.get(2).isShowNew()?View.VISIBLE:View.GONE);
				break;
			case 3:
				setLayout(riLayout4,img4,menuInfos.get(i));
				tvTextView4.setText(menuInfos.get(3)==null?"":menuInfos.get(3).getTitle());
				newImg4.setVisibility(menuInfos.get(3).isShowNew()?View.VISIBLE:View.GONE);
				break;
			default:
				break;
			}
		}

		return view;
	}
	
	/**
	 * Blanks the text and icon and removes any click listener, so a tile with no item in this row
	 * does nothing when tapped.
	 */
	private void setLayoutBackGroud(View view,ImageView img,TextView tv,int row,int index){
		tv.setText("");
		img.setImageBitmap(null);
		int colorIndex = row*4 + index;
		// Repeated subtraction reduces to the range 0..7: row 3, column 2 gives 14, then 6, so the
		// tile is "#d9274b".
		while(colorIndex>7){
			colorIndex = colorIndex-8;
		}
		view.setBackgroundColor(Color.parseColor(colorStr[colorIndex]));
		view.setOnClickListener(null);
	}
	private void setLayout(View view,ImageView img,final MenuInfo menuInfo){
		// The image loader fetches the icon from the item's URL and calls animateFirstListener
		// when loading finishes.
		imageLoader.displayImage(menuInfo.getMenuIconURL(), img, options,animateFirstListener);
        view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = menuInfo.getModuleURL();
				
				//更新主菜单上New标记
				List<MenuInfo> menuInfoList = AppContext.getInstance().getMenuInfo();
				// The item is found in the AppContext list by indexOf, which compares with equals,
				// and the updated list is stored back, so the "new" flag stays cleared for the
				// shared menu data.
				menuInfoList.get(menuInfoList.indexOf(menuInfo)).setShowNew(false);
				AppContext.getInstance().setMenuInfo(menuInfoList);
				
				// The module URL "ysyjfk" opens SuggestionActivity. Any other non-blank URL opens
				// WebviewActivity with the URL in the WEBURL extra. A null or blank URL opens
				// nothing, but the flag is still cleared.
				if(url != null && url.equals("ysyjfk")){
					//摇一摇 意见反馈
					Intent intent = new Intent();
					intent.setClass(context, SuggestionActivity.class);
					context.startActivity(intent);
				}else if(url != null && !"".equals(url.trim())){
					Intent intent = new Intent();
					intent.setClass(context, WebviewActivity.class);
					intent.putExtra(WebviewActivity.WEBURL, url);
					context.startActivity(intent);
				}
	        }
		});
	}
	
	@SuppressLint("NewApi")
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener and adapter instance; it is a synchronized
		 * list, and URIs are only added, never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		private Context context;

		public AnimateFirstDisplayListener(Context context) {
			this.context = context;
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a successful load that yields a bitmap counts; the first time a URI appears
				// it gets a 500 ms fade-in and is recorded, and later loads of that URI show
				// without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
