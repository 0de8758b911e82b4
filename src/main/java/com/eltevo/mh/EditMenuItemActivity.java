/*
 * Lets the user reorder, hide and re-add the modules shown on the main screen. The menu list from
 * AppContext is deduplicated and then split: the main adapter holds items flagged to show, and the
 * add dialog lists the rest. Drag, delete and add change the adapter order and each item's show
 * flag. onPause writes the merged list back to AppContext.
 */
package com.eltevo.mh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.mh.mode.MenuInfo;
import com.eltevo.mh.view.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class EditMenuItemActivity extends Activity {
	private MenuItemAdapter adapter;
	private DragSortListView dsLv;
	private List<MenuInfo> menuInfo;
	private ImageView ivBack;
	private RelativeLayout title;
	private TextView tvAdd;
	private AlertDialog ad;
	private AppContext ac = AppContext.getInstance();

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_menu_layout);
		this.context = this;
		dsLv = (DragSortListView) findViewById(android.R.id.list);
		
		title = (RelativeLayout) findViewById(R.id.base_rl_title);
		ivBack = (ImageView) findViewById(R.id.edit_menu_iv_back);
		tvAdd = (TextView) findViewById(R.id.edit_menu_tv_add);
		dsLv.setDropListener(onDrop);
		dsLv.setRemoveListener(onRemove);
		// The list from AppContext is cleared and refilled in place below, so any holder of the
		// same list object sees the deduplicated result.
		menuInfo = AppContext.getInstance().getMenuInfo();

		// 去除重复的菜单项
		List<MenuInfo> temp = new ArrayList<MenuInfo>();
		// contains relies on MenuInfo.equals; the first copy of each item is kept, in order, so
		// [A, B, A] becomes [A, B].
		for (MenuInfo mInfo : menuInfo) {
			if (!temp.contains(mInfo)) {
				temp.add(mInfo);
			}
		}
		menuInfo.clear();
		menuInfo.addAll(temp);

		// Built from a copy, so reordering in the adapter leaves the order of menuInfo untouched;
		// only items flagged to show on the main screen are included.
		adapter = new MenuItemAdapter(new ArrayList<MenuInfo>(menuInfo), true);
		registerListener();
		dsLv.setAdapter(adapter);
	}

	private void registerListener() {
		tvAdd.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						EditMenuItemActivity.this);
				View lvAdd = LayoutInflater.from(EditMenuItemActivity.this).inflate(
						R.layout.edit_menu_add_lv, null);
				ListView lv = (ListView) lvAdd.findViewById(R.id.edit_menu_add_listview);
				// This adapter lists only hidden items, shown without the drag handle or the
				// delete icon.
				lv.setAdapter(new MenuItemAdapter(new ArrayList<MenuInfo>(menuInfo),
						false, false));
				lv.setCacheColorHint(getResources().getColor(R.color.cacheColorHint));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MenuInfo item = (MenuInfo) parent.getAdapter()
								.getItem(position);
						item.setShowInMainScreen(true);
						// Removing and re-adding moves the item to the end of menuInfo, and the
						// adapter also appends it at the bottom.
						menuInfo.remove(item);
						menuInfo.add(item);
						adapter.insert(item, adapter.getCount());
						ad.dismiss();
					}
				});
				builder.setTitle("请选择模块");
				builder.setView(lvAdd);
				ad = builder.create();
				ad.show();
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Remove followed by insert acts as a move: for [A, B, C], drop(0, 2) first gives [B,
			// C] and then [B, C, A].
			MenuInfo item = adapter.getItem(from);

			adapter.remove(item);
			adapter.insert(item, to);
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// 点击删除按钮，设置其属性，第二次进入界面的时候不再显示，但是还保存在列表中
			int index = menuInfo.indexOf(adapter.getItem(which));
			// The flag is set on the menuInfo entry found by equals; the item then leaves the
			// visible list only.
			menuInfo.get(index).setShowInMainScreen(false);
			adapter.remove(adapter.getItem(which));
		}
	};

	@Override
	protected void onPause() {
		// 界面暂停的时候把菜单保存到AppContext中
		super.onPause();
		// The saved list is the visible items in their dragged order, followed by the hidden items
		// in menuInfo order.
		ac.setMenuInfo(adapter.getAllMenuInfo());
	}

	private class MenuItemAdapter extends BaseAdapter {
		private List<MenuInfo> tempMenuInfo = new ArrayList<MenuInfo>();

		public MenuItemAdapter(List<MenuInfo> menuInfo, boolean isShow) {
			init(menuInfo, isShow);
		}
		
		private boolean showDragImg = true;
		
		public MenuItemAdapter(List<MenuInfo> menuInfo, boolean isShow, boolean showDragImg) {
			this.showDragImg = showDragImg;
			init(menuInfo, isShow);
		}
		
		private void init(List<MenuInfo> menuInfo, boolean isShow){
			for (int i = 0; i < menuInfo.size(); i++) {
				if (menuInfo.get(i).isShowInMainScreen() == isShow) {
					tempMenuInfo.add(menuInfo.get(i));
				}
			}
		}

		public List<MenuInfo> getAllMenuInfo() {
			// Here menuInfo is the activity field, not the init parameter; for example, visible
			// [C, A] with menuInfo [A, B, C, D] where B and D are hidden gives [C, A, B, D].
			List<MenuInfo> allMenuInfo = new ArrayList<MenuInfo>();
			allMenuInfo.addAll(tempMenuInfo);

			for (int i = 0; i < menuInfo.size(); i++) {
				if (!menuInfo.get(i).isShowInMainScreen()) {
					allMenuInfo.add(menuInfo.get(i));
				}
			}
			return allMenuInfo;
		}

		private void remove(MenuInfo item) {
			tempMenuInfo.remove(item);
			notifyDataSetChanged();
		}

		private void insert(MenuInfo item, int position) {
			// A negative position is clamped to 0, while a position beyond the size throws from
			// ArrayList.add.
			tempMenuInfo.add(position < 0 ? 0 : position, item);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sort_list_item, null);
				vh.titleView = ((TextView) convertView
						.findViewById(R.id.sort_name_textview));
				vh.img = (ImageView) convertView.findViewById(R.id.drag_handle);
				vh.delImg = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String title = tempMenuInfo.get(position).getTitle();
			vh.titleView.setText(title);
			// 点击最下面添加的模块的时候不显示拖拽的图标
			if (showDragImg) {
				vh.img.setVisibility(View.VISIBLE);
			} else {
				vh.img.setVisibility(View.INVISIBLE);
				vh.delImg.setVisibility(View.GONE);
			}
			// The listener is rebound on every getView call with that call's position, so a
			// recycled row deletes the item it currently shows.
			vh.delImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = menuInfo.indexOf(getItem(position));
					menuInfo.get(index).setShowInMainScreen(false);
					remove(getItem(position));
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return tempMenuInfo.size();
		}

		@Override
		public MenuInfo getItem(int position) {
			return tempMenuInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are always 0, so the list works by position only.
			return 0;
		}

	}

	private class ViewHolder {
		public TextView titleView;
		public ImageView img;
		public ImageView delImg;
	}
}
