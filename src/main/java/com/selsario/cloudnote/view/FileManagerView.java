/*
 * Shows a two-tab file browser, one tab for categories and one for the SD card, each hosting a
 * content view built when the object is created. Tab i is built from index i of the parallel tag,
 * drawable, text, layout and content arrays, so these arrays must keep the same length and order.
 * Switching tabs swaps the tab background highlights and refreshes the chosen tab's view. The
 * options menu, load() and backToParent() act on whichever tab is current, and the menu and load
 * work runs 200 ms later.
 */
package com.selsario.cloudnote.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.component.FileManagerClassifyView;
import com.selsario.cloudnote.component.FileManagerSDView;
import com.selsario.cloudnote.view.base.BaseView;

/**
 * 文件管理类
 * 
 */
public class FileManagerView extends BaseView
{
  /** 选项卡布局视图 */
  private TabHost                        tabHost;
  /** 选项卡Tag */
  public final String[]                  tabTag         = new String[] { "classify",
      "sd"                              };
  /** 选项卡图片 */
  public final int[]                     tabDrawable    = new int[] {
      R.drawable.file_manager_tab_left, R.drawable.file_manager_tab_right };
  /** 选项卡选中图片 */
  public final int[]                     tabDrawablePressed = new int[] {
      R.drawable.file_manager_tab_left_high,
      R.drawable.file_manager_tab_right_high };
  /** 选项卡文字 */
  public final int[]                     tabText        = new int[] {
      R.string.browseCategories, R.string.sd           };
  /** 选项卡布局ID */
  public final int[]                     tabLayout      = new int[] {
      R.id.tabwidget_classify, R.id.tabwidget_sd                    };

  /** 选项卡内容视图 */
  public final View[]           contentView = new View[] {
      new FileManagerClassifyView(this), new FileManagerSDView(this)   };

  /**
   * 构造方法，同时进行初始化
   * 
   * @param context
   */
  public FileManagerView(Context context)
  {
    // Field initializers, including construction of the two content views, run right after this
    // super call and before the layout below is inflated.
    super(context);
    // 加载布局，并添加入视图
    addView(LayoutInflater.from(context).inflate(R.layout.file_manager, null),
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT));
    initialize();
  }

  /**
   * 初始化
   */
  private void initialize()
  {
    // 选项卡
    tabHost = (TabHost) findViewById(R.id.tab_host);
    // setup() must come before addTab when the TabHost comes from a layout rather than from a
    // hosting tab activity.
    tabHost.setup();// 必须调用

    for (int i = 0; i < tabTag.length; i++)
    {
      tabHost.addTab(createTab(tabTag[i], tabDrawable[i], tabText[i],
          tabLayout[i], contentView[i]));
    }
    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
    {
      @Override
      public void onTabChanged(String tabId)
      {
        // Any tag other than the first is treated as the SD tab.
        if (tabId.equals(tabTag[0]))
        {
          tabHost.getTabWidget().getChildTabViewAt(0)
              .setBackgroundResource(tabDrawablePressed[0]);
          tabHost.getTabWidget().getChildTabViewAt(1)
              .setBackgroundResource(tabDrawable[1]);

          FileManagerClassifyView view = (FileManagerClassifyView) contentView[0];
          view.refresh();
        }
        else
        {
          FileManagerSDView view = (FileManagerSDView) contentView[1];
          // The SD tab reloads its data with initData each time it is selected, while the category
          // tab calls refresh.
          view.initData();

          tabHost.getTabWidget().getChildTabViewAt(0)
              .setBackgroundResource(tabDrawable[0]);
          tabHost.getTabWidget().getChildTabViewAt(1)
              .setBackgroundResource(tabDrawablePressed[1]);
        }
      }
    });
    // 默认选中第一个选项卡
    tabHost.setCurrentTab(0);
    // The initial highlight is set directly here rather than relying on the change listener.
    tabHost.getTabWidget().getChildTabViewAt(0)
        .setBackgroundResource(tabDrawablePressed[0]);
  }

  /**
   * 创建选项卡
   * 
   * @param tag 选项卡Tag
   * @param tabBackground 选项卡图片
   * @param tabText 选项卡文字
   * @param layoutID 选项卡布局ID
   * @param contentView 选项卡视图对象
   */
  private TabHost.TabSpec createTab(String tag, int tabBackground,
      int tabText, int layoutID, View contentView)
  {
    View view = LayoutInflater.from(context).inflate(
        R.layout.file_manager_tab_item, null, false);
    // 设置选项卡按钮背景图
    view.setBackgroundResource(tabBackground);
    // 设置选项卡按钮文字
    TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
    tv_tab.setText(tabText);
    // 创建选项卡
    TabHost.TabSpec newTab = tabHost.newTabSpec(tag);
    newTab.setIndicator(view);
    // 选项卡对应layout
    newTab.setContent(layoutID);
    // 内容视图
    if (contentView != null)
    {
      LinearLayout tabView = (LinearLayout) findViewById(layoutID);
      tabView.addView(contentView, new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT,
          LinearLayout.LayoutParams.FILL_PARENT));
    }
    return newTab;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Menu额外加载
    menu.clear();

    // 加载Menu
    context.getMenuInflater().inflate(R.menu.menu_file_manager, menu);
    return true;
  }

  private Handler optionMenuHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        // Only the refresh item is handled, and only while the category tab is current. Other ids
        // are ignored.
        case R.id.menu_refresh:
        {
          if (tabHost.getCurrentTab() == 0)
          {
            FileManagerClassifyView view = (FileManagerClassifyView) contentView[0];
            view.statistic();
          }

          break;
        }
      }
    }
  };

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // 延时0.2秒
    optionMenuHandler.sendEmptyMessageDelayed(item.getItemId(), 200);
    return true;
  }

  @Override
  public void load()
  {
    // load() does work only when the category tab is current, refreshing it 200 ms later on the UI
    // thread.
    if (tabHost.getCurrentTab() == 0)
    {
      postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          FileManagerClassifyView view = (FileManagerClassifyView) contentView[0];
          view.refresh();
        }
      }, 200);
    }

  }

  /**
   * 返回上一级目录
   */
  public void backToParent()
  {
    // The current tab index is also the contentView index: 0 for categories, 1 for SD.
    View curView = contentView[tabHost.getCurrentTab()];
    if (curView instanceof FileManagerClassifyView)
    {
      ((FileManagerClassifyView) curView).backToParent();
    }
    else if (curView instanceof FileManagerSDView)
    {
      ((FileManagerSDView) curView).backToParent();
    }
  }

}
