/*
 * Shows a file picker panel with two modes chosen by type: with a null type it browses folders
 * below CloudNoteApp's sdcardPath, otherwise it lists the files FileAnalysis returns for that
 * category. initData reloads the files for the current folder or category, sorts them and binds
 * them to lv_files. Tapping a folder moves currentPath and reloads, and tapping a file toggles it
 * in selectedFiles. The upload button hands selectedFiles back to the hosting activity and
 * finishes it. Back navigation climbs folders but stops at the sdcard root, and in category mode
 * hands control back to the first entry of view.contentView.
 */
package com.selsario.cloudnote.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.FileManagerActivity;
import com.selsario.cloudnote.adapter.ListViewAdapter;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.util.DateTools;
import com.selsario.cloudnote.util.FileAnalysis;
import com.selsario.cloudnote.view.FileManagerView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileManagerSDView extends LinearLayout {
	/**
	 * Host that supplies the activity context and, through contentView, the category panel this
	 * view returns to.
	 */
	private FileManagerView view;
	/**
	 * Category key for FileAnalysis; null selects folder-browsing mode, and every branch below
	 * tests it.
	 */
	private String type;
	/**
	 * Entries currently listed, in sorted order; list positions index straight into this array.
	 * Stays null until initData runs.
	 */
	private File[] files;
	/**
	 * Files ticked by the user; cleared on each initData, so moving to another folder drops the
	 * selection.
	 */
	private ArrayList<File> selectedFiles;
	/**
	 * Absolute path of the folder being browsed; only set and read in folder mode.
	 */
	private String currentPath;
	/**
	 * Only created by the typed constructor, and only read when type is non-null.
	 */
	private FileAnalysis fileAnalysis;

	/**
	 * Folder-browsing constructor: type stays null, so currentPath starts at the sdcard root.
	 */
	public FileManagerSDView(FileManagerView view) {
		super(view.getActivityContext());

		this.view = view;

		LayoutInflater factory = LayoutInflater
				.from(this.view.getActivityContext());
		// The layout is inflated and added before initialize, because initialize looks up its
		// controls with findViewById among this view's children.
		View layout = factory.inflate(R.layout.file_manager_sd, null);
		this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		initialize();
	}

	public FileManagerSDView(FileManagerView view, String type) {
		super(view.getActivityContext());

		this.view = view;
		this.type = type;
		this.fileAnalysis = new FileAnalysis();

		LayoutInflater factory = LayoutInflater
				.from(this.view.getActivityContext());
		View layout = factory.inflate(R.layout.file_manager_sd, null);
		this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		initialize();
	}

	/**
	 * Resets the selection, sets the starting folder in folder mode and wires the parent,
	 * hierarchy and upload controls. It does not load the list, which waits for a call to
	 * initData.
	 */
	private void initialize() {
		selectedFiles = new ArrayList<File>();

		if (type == null) {
			currentPath = CloudNoteApp.getInstance().sdcardPath;
		}

		ImageButton btn_parent = (ImageButton) findViewById(R.id.btn_parent);
		btn_parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// In folder mode the parent button does nothing at the sdcard root; unlike
				// backToParent it never finishes the activity.
				if (type == null) {
					File currentFolder = new File(currentPath);
					File sdFolder = new File(
							CloudNoteApp.getInstance().sdcardPath);

					if (!currentFolder.getAbsolutePath().equals(
							sdFolder.getAbsolutePath())) {
						currentPath = currentFolder.getParent();
						initData();
					}
				} else {
					// In category mode going up hides this panel and shows the category panel's
					// main screen.
					setVisibility(View.GONE);

					FileManagerClassifyView classifyView = (FileManagerClassifyView) view.contentView[0];
					classifyView.showMain();
				}
			}
		});

		View container_hierarchy = findViewById(R.id.container_hierarchy);
		container_hierarchy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ListView lv_hierarchy = (ListView) findViewById(R.id.lv_hierarchy);

				// The header acts as a toggle: showHierarchy rebuilds and opens the path list, and
				// a second tap just hides it.
				if (lv_hierarchy.getVisibility() == View.GONE) {
					showHierarchy();
				} else {
					lv_hierarchy.setVisibility(View.GONE);
				}
			}
		});

		ImageButton btn_upload = (ImageButton) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//finish activity and return the selected files
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The list is stored as a Serializable extra under
				// FileManagerActivity.KEY_SELECTEDFILE, with result code 15, for the activity's
				// caller to read.
				bundle.putSerializable(FileManagerActivity.KEY_SELECTEDFILE, selectedFiles);
				intent.putExtras(bundle);
				view.getActivityContext().setResult(15, intent);
				view.getActivityContext().finish();
			}
		});
	}

	/**
	 * Formats the uploadFile string with the selection count, and hides the upload bar while
	 * nothing is selected.
	 */
	private void refreshUploadButton() {
		TextView tv_upload = (TextView) findViewById(R.id.tv_upload);

		tv_upload.setText(String.format(view.getActivityContext().getString(
				R.string.uploadFile), selectedFiles.size()));

		View container_upload = findViewById(R.id.container_upload);
		container_upload.setVisibility(selectedFiles.isEmpty() ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Rebuilds the panel from current state: clears the selection, sets the header, reads and
	 * sorts the files, and installs a new adapter and click handler on lv_files. Runs again after
	 * every folder change.
	 */
	public void initData() {
		selectedFiles.clear();
		refreshUploadButton();
		TextView tv_hierarchy = (TextView) findViewById(R.id.tv_hierarchy);

		if (type == null) {
			File currentFolder = new File(currentPath);
			File sdFolder = new File(CloudNoteApp.getInstance().sdcardPath);

			if (currentFolder.getAbsolutePath().equals(
					sdFolder.getAbsolutePath())) {
				tv_hierarchy.setText(view.getActivityContext().getString(
						R.string.sd));
			} else {
				// Below the root the header is the sd label, a slash and the part of currentPath
				// after the sdcardPath prefix, so currentPath must begin with that prefix.
				tv_hierarchy.setText(view.getActivityContext().getString(
						R.string.sd)
						+ "/"
						+ currentPath.substring(CloudNoteApp.getInstance().sdcardPath
								.length()));
			}

			// Names starting with a dot are left out, so hidden entries never appear.
			files = currentFolder.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return !filename.startsWith(".");
				}
			});
			// listFiles returns null when the path is not a readable folder; an empty array keeps
			// the sort and the adapter working.
			if (files == null) {
				files = new File[0];
			}
		} else {
			files = fileAnalysis.getFiles(type);
			tv_hierarchy.setText(view.getActivityContext().getText(
					R.string.browseCategories)
					+ "/" + fileAnalysis.getTypeShowWord(this.type));
		}

		// Folders come before files. Within each group entries are ordered by compareString on the
		// absolute path, which compares char codes, so an uppercase name sorts before a lowercase
		// one. Equal paths give 0.
		Arrays.sort(files, new Comparator<File>() {

			@Override
			public int compare(File object1, File object2) {
				int result;

				if (object1.getAbsolutePath().equals(object2.getAbsolutePath())) {
					result = 0;
				} else {
					if (object1.isDirectory() && object2.isDirectory()) {
						if (compareString(object1.getAbsolutePath(),
								object2.getAbsolutePath())) {
							result = 1;
						} else {
							result = -1;
						}
					} else if (object1.isDirectory()) {
						result = -1;
					} else {
						if (object2.isDirectory()) {
							result = 1;
						} else {
							if (compareString(object1.getAbsolutePath(),
									object2.getAbsolutePath())) {
								result = 1;
							} else {
								result = -1;
							}
						}
					}
				}

				return result;
			}
		});

		ListViewAdapter adapter = new ListViewAdapter(
				new ListViewAdapter.GetViewCallBack() {

					@Override
					public int getCount() {
						return files.length;
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = null;

						if (position >= 0 && position < files.length) {
							view = convertView;
							if (view == null) {
								LayoutInflater factory = LayoutInflater
										.from(FileManagerSDView.this.view
												.getActivityContext());
								view = factory.inflate(
										R.layout.file_manager_item, null);

								ViewHolder viewHolder = new ViewHolder();
								viewHolder.name = (TextView) view
										.findViewById(R.id.tv_fileName);
								viewHolder.time = (TextView) view
										.findViewById(R.id.tv_time);
								viewHolder.count = (TextView) view
										.findViewById(R.id.tv_childCount);
								viewHolder.icon = (ImageView) view
										.findViewById(R.id.iv_fileIcon);
								viewHolder.selected = (ImageView) view
										.findViewById(R.id.iv_selected);

								// Each row gets a fixed height of 72 scaled by Define.DENSITY.
								AbsListView.LayoutParams params = new AbsListView.LayoutParams(
										AbsListView.LayoutParams.MATCH_PARENT,
										(int) (72 * Define.DENSITY));
								view.setLayoutParams(params);
								view.setTag(viewHolder);
							}

							// Every field of a recycled row is set again below, so a reused view
							// never keeps another file's name, icon or tick.
							File file = files[position];
							if (file != null) {
								ViewHolder viewHolder = (ViewHolder) view
										.getTag();

								viewHolder.name.setText(file.getName());

								// Folders show their entry count; list returns null on a read
								// failure, which shows as (0). Folders get no tick mark and cannot
								// be selected.
								if (file.isDirectory()) {
									viewHolder
											.count.setText("("
													+ String.valueOf(file
															.list() != null ? file
															.list().length : 0)
													+ ")");
									viewHolder.icon
											.setImageResource(R.drawable.file_manager_folder);

									viewHolder.selected.setVisibility(View.GONE);
								} else {
									viewHolder.count.setText("");
									viewHolder.icon
											.setImageResource(R.drawable.file_manager_file);

									viewHolder.selected
											.setVisibility(View.VISIBLE);
									// The tick follows selectedFiles.contains, which matches File
									// objects by path.
									viewHolder.selected
											.setImageResource(selectedFiles
													.contains(file) ? R.drawable.file_manager_selected
													: R.drawable.file_manager_unselected);
								}

								viewHolder.time.setText(DateTools
										.timestampToStr(file.lastModified(),
												"yyyy-MM-dd HH:mm:ss"));
							}
						}

						return view;
					}
				});
		ListView lv_files = (ListView) findViewById(R.id.lv_files);
		lv_files.setAdapter(adapter);
		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a folder descends into it through initData. Tapping a file toggles its
				// selection and updates that row's icon directly rather than redrawing the list.
				if (position >= 0 && position < files.length) {
					File file = files[position];

					if (file.isDirectory()) {
						currentPath = file.getAbsolutePath();
						initData();
					} else {
						ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_selected);

						if (selectedFiles.contains(file)) {
							selectedFiles.remove(file);
							iv_selected.setImageResource(R.drawable.file_manager_unselected);
							refreshUploadButton();
						} else {
							selectedFiles.add(file);
							iv_selected.setImageResource(R.drawable.file_manager_selected);
							refreshUploadButton();
						}
					}
				}
			}
		});
	}

	/**
	 * Back handling: in folder mode it moves up one level, or finishes the activity at the sdcard
	 * root. In category mode it hides this panel and shows the category panel's main screen.
	 */
	public void backToParent() {
		if (type == null) {
			File currentFolder = new File(currentPath);
			File sdFolder = new File(CloudNoteApp.getInstance().sdcardPath);

			if (!currentFolder.getAbsolutePath().equals(
					sdFolder.getAbsolutePath())) {
				currentPath = currentFolder.getParent();
				initData();
			} else {
				view.getActivityContext().finish();
			}
		} else {
			setVisibility(View.GONE);

			FileManagerClassifyView classifyView = (FileManagerClassifyView) view.contentView[0];
			classifyView.showMain();
		}
	}

	/**
	 * Opens a drop-down of the current position. In folder mode it has one row per folder from the
	 * sdcard root down to currentPath. In category mode it has two fixed rows, the category root
	 * and this category.
	 */
	private void showHierarchy() {
		final ArrayList<File> hierarchyList = new ArrayList<File>();

		if (type == null) {
			File file;
			File parentFile;

			file = new File(currentPath);
			hierarchyList.add(0, file);

			// Walks up with getParentFile, inserting each parent at the front, until the sdcard
			// root is reached. For root /sdcard and currentPath /sdcard/a/b the list becomes
			// /sdcard, /sdcard/a, /sdcard/a/b. The loop relies on currentPath lying at or below
			// the root.
			while (!file.getAbsolutePath().equals(
					new File(CloudNoteApp.getInstance().sdcardPath)
							.getAbsolutePath())) {
				parentFile = file.getParentFile();
				hierarchyList.add(0, parentFile);
				file = parentFile;
			}
		}

		final ListView lv_hierarchy = (ListView) findViewById(R.id.lv_hierarchy);
		lv_hierarchy.setVisibility(View.VISIBLE);

		ListViewAdapter adapter = new ListViewAdapter(
				new ListViewAdapter.GetViewCallBack() {

					@Override
					public int getCount() {
						return type == null ? hierarchyList.size() : 2;
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = null;

						if (type == null) {
							if (position >= 0 && position < hierarchyList.size()) {
								view = convertView;
								if (view == null) {
									LayoutInflater factory = LayoutInflater
											.from(FileManagerSDView.this.view
													.getActivityContext());
									view = factory
											.inflate(
													R.layout.file_manager_hierarchy_item, null);

									ViewItemHolder viewHolder = new ViewItemHolder();
									viewHolder.name = (TextView) view
											.findViewById(R.id.tv_fileName);

									AbsListView.LayoutParams params = new AbsListView.LayoutParams(
											AbsListView.LayoutParams.MATCH_PARENT,
											(int) (72 * Define.DENSITY));
									view.setLayoutParams(params);
									view.setTag(viewHolder);
								}

								File file = hierarchyList.get(position);
								if (file != null) {
									ViewItemHolder viewHolder = (ViewItemHolder) view
											.getTag();

									// Deeper rows are indented four spaces per level, so position
									// 2 gets eight spaces before its name. Row 0 shows the sd
									// label instead of the root folder's name.
									if (position != 0) {
										StringBuilder strBuilder = new StringBuilder();
										for (int i = 0; i < position; i++) {
											strBuilder.append("    ");
										}

										strBuilder.append(file.getName());
										viewHolder.name.setText(strBuilder
												.toString());
									} else {
										viewHolder
												.name.setText(FileManagerSDView.this.view
														.getActivityContext()
														.getString(
																R.string.sd));
									}
								}
							} else {
								return null;
							}
						} else {
							if (position >= 0 && position < 2) {
								view = convertView;
								if (view == null) {
									LayoutInflater factory = LayoutInflater
											.from(FileManagerSDView.this.view
													.getActivityContext());
									view = factory
											.inflate(
													R.layout.file_manager_hierarchy_item, null);

									ViewItemHolder viewHolder = new ViewItemHolder();
									viewHolder.name = (TextView) view
											.findViewById(R.id.tv_fileName);

									AbsListView.LayoutParams params = new AbsListView.LayoutParams(
											AbsListView.LayoutParams.MATCH_PARENT,
											(int) (72 * Define.DENSITY));
									view.setLayoutParams(params);
									view.setTag(viewHolder);
								}

								ViewItemHolder viewHolder = (ViewItemHolder) view
										.getTag();

								if (position == 0) {
									viewHolder
											.name.setText(FileManagerSDView.this.view
													.getActivityContext()
													.getString(
															R.string.browseCategories));
								} else {
									viewHolder.name.setText("    "
											+ FileManagerSDView.this.fileAnalysis
													.getTypeShowWord(type));
								}
							} else {
								return null;
							}
						}

						return view;
					}
				});
		lv_hierarchy.setAdapter(adapter);
		lv_hierarchy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (type == null) {
					// Picking a row closes the list and reloads at that folder, which may be the
					// current one.
					if (position >= 0 && position < hierarchyList.size()) {
						lv_hierarchy.setVisibility(View.GONE);

						File file = hierarchyList.get(position);
						currentPath = file.getAbsolutePath();
						initData();
					}
				} else {
					if (position >= 0 && position < 2) {
						lv_hierarchy.setVisibility(View.GONE);

						// Only row 0 leaves this panel; row 1 is the current category, so picking
						// it just closes the list.
						if (position == 0) {
							setVisibility(View.GONE);

							FileManagerClassifyView classifyView = (FileManagerClassifyView) FileManagerSDView.this.view.contentView[0];
							classifyView.showMain();
						}
					}
				}
			}
		});
	}

	/**
	 * Returns true only when str1 sorts after str2. The first differing character decides by char
	 * code, and if one string is a prefix of the other the longer one is greater. For /a/b against
	 * /a/c the strings differ at index 3 and b is lower, so it returns false; equal strings also
	 * give false.
	 */
	private boolean compareString(String str1, String str2) {
		// str1 > str2 return true
		// str1 < str2 return false

		boolean result;
		int length = Math.min(str1.length(), str2.length());

		int i;
		for (i = 0; i < length; i++) {
			if (str1.charAt(i) != str2.charAt(i)) {
				break;
			}
		}

		if (i == length) {
			if (str1.length() > str2.length()) {
				result = true;
			} else {
				result = false;
			}
		} else {
			if (str1.charAt(i) > str2.charAt(i)) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Caches the row's child views in the row tag so getView avoids repeated findViewById lookups.
	 */
	static class ViewHolder {
		TextView name;
		TextView time;
		TextView count;
		ImageView icon;
		ImageView selected;
	}

	/**
	 * Same tag cache for hierarchy rows, which only show a name.
	 */
	static class ViewItemHolder {
		TextView name;
	}
}
