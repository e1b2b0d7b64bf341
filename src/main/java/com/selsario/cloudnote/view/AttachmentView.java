/*
 * Lists a note's attachments, with each row showing a thumbnail or a default icon, a display name
 * and a size. The user can open, download or delete them. load() rebuilds the adapter and
 * listeners from the shared resources list each time. A long press records the row in
 * curSelectedId and, when mode is false, opens a context menu whose delete item posts to
 * contextMenuHandler. That handler removes the attachment from the list and from LogicCore,
 * remembers its path, and reloads. leave() then returns all remembered paths to the caller as the
 * activity result.
 */
package com.selsario.cloudnote.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.adapter.ListViewAdapter;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.ImageBrowseCommand;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.define.ResourceType;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.FileUtil;
import com.selsario.cloudnote.util.MIMETool;
import com.selsario.cloudnote.util.ThumbnailUtil;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AttachmentView extends BaseView
{

  /**
   * Menu.FIRST serves as both the menu item id and the handler message code, so both sides must
   * use this same value.
   */
  private final int  MENU_DELETE_ID = Menu.FIRST;

  /**
   * Row position of the last long-pressed item. The delete handler reads it later, and the list
   * may have changed in between, so that handler checks the range.
   */
  private int  curSelectedId;

  /**
   * Deletion runs from a posted message, so it happens on a later pass of the UI message loop
   * rather than inside the menu click callback.
   */
  private Handler contextMenuHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case MENU_DELETE_ID:
        {
          Resource resource = null;

          // An out-of-range position leaves resource null. Nothing is deleted, but the list is
          // still reloaded below.
          if (curSelectedId >= 0 && curSelectedId < resources.size())
          {
            resource = resources.get(curSelectedId);
          }

          if (resource != null)
          {
            // 添加到删除列表
            deleteResources.add(resource.path);
            // Removing from the in-memory list before load() keeps the rebuilt adapter in step
            // with what was deleted.
            resources.remove(resource);
            LogicCore.getInstance().deleteResource(resource);
          }

          // 重载列表
          load();

          break;
        }
      }
    }
  };

  /**
   * Backs the adapter and is the same list object the caller passed in, so the removals made here
   * also change the caller's list.
   */
  private ArrayList<Resource> resources;

  /**
   * When true, long presses still record the position but never open the delete menu.
   */
  private boolean             mode;

  /**
   * Paths of the attachments deleted on this screen, in deletion order. leave() hands them back.
   */
  private ArrayList<String>   deleteResources;

  /**
   * 附件列表View
   * 
   * @param context
   * @param resources 附件
   * @param mode 显示模式
   */
  public AttachmentView(ActivityController context,
      ArrayList<Resource> resources, boolean mode)
  {
    // 保存变量变量
    super(context);
    this.context = context;
    this.resources = resources;
    this.mode = mode;

    deleteResources = new ArrayList<String>();

    // 显示界面
    addView(LayoutInflater.from(context).inflate(R.layout.attachment_list,
            null),
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT));

    // 设置背景图
    setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

    // 初始化控件
    initButtons();
  }

  /**
   * 初始化Button
   */
  private void initButtons()
  {
    // 返回
    Button btn_back = (Button) findViewById(R.id.btn_back);
    btn_back.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Command backCommand = new BackCommand(AttachmentView.this);
        backCommand.execute();
      }
    });
  }

  /**
   * 建立上下文菜单
   * 
   * @param menu
   */
  @Override
  protected void onCreateContextMenu(ContextMenu menu)
  {
    menu.setHeaderIcon(android.R.drawable.ic_menu_manage);
    menu.setHeaderTitle(R.string.notebookOperate);

    MenuItem deleteItem = menu.add(Menu.NONE, MENU_DELETE_ID, Menu.NONE,
        context.getString(R.string.delete));
    deleteItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        contextMenuHandler.sendEmptyMessage(MENU_DELETE_ID);
        return true;
      }
    });
  }

  /**
   * 加载
   */
  @Override
  public void load()
  {
    // 列表控件显示数据
    ListView lv_attachment = (ListView) findViewById(R.id.lv_attachment);
    ListViewAdapter.GetViewCallBack callback = new ListViewAdapter.GetViewCallBack()
    {
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        View view = convertView;
        ViewHolder viewHolder;

        // Inflation and holder lookup happen only for fresh rows. Recycled rows reuse the holder
        // stored as their tag.
        if (view == null)
        {
          // 取得视图
          view = LayoutInflater.from(context).inflate(R.layout.attachment_item,
              null);
          viewHolder = new ViewHolder();
          viewHolder.picture = (ImageView) view
              .findViewById(R.id.iv_attachment_image);
          viewHolder.time = (TextView) view.findViewById(R.id.tv_attachment_time);
          viewHolder.size = (TextView) view.findViewById(R.id.tv_attachment_size);

          // Row height is 50 scaled by Define.DENSITY and truncated to pixels, e.g. 75 when
          // DENSITY is 1.5.
          view.setLayoutParams(new AbsListView.LayoutParams(
              AbsListView.LayoutParams.FILL_PARENT,
              (int) (50 * Define.DENSITY)));

          view.setTag(viewHolder);
        }

        // 取附件
        Resource res = resources.get(position);
        if (res != null)
        {
          // 填充视图
          viewHolder = (ViewHolder) view.getTag();
          // 显示图片
          Bitmap bm = null;
          // A failed thumbnail read is treated like a missing one, so the row falls back to the
          // default attachment icon.
          try
          {
            bm = ThumbnailUtil.getThumbnail(res);
          }
          catch (IOException e)
          {
          }
          if (bm == null)
          {
            viewHolder.picture.setImageResource(R.drawable.note_list_attachment);
          }
          else
          {
            viewHolder.picture.setImageBitmap(bm);
          }
          // 显示文件名称
          String name = res.name;
          // A null or empty display name falls back to the file name taken from the stored path.
          if (name == null || name.equals(""))
          {
            name = FileUtil.getFileName(res.path);
          }
          // The holder field named time shows the display name.
          viewHolder.time.setText(name);
          // 显示文件大小
          viewHolder.size.setText(FileUtil.fileLength(res.fileSize));
        }
        return view;
      }

      @Override
      public int getCount()
      {
        return resources.size();
      }
    };

    // A new adapter is built on every load, so deletions appear without notifying the previous
    // one.
    ListViewAdapter adapter = new ListViewAdapter(callback);
    lv_attachment.setAdapter(adapter);

    // 设置点击附件事件
    lv_attachment.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id)
      {
        Resource resource = resources.get(position);
        // The row's resource is re-read by id so the path and status checks below use the stored
        // values. If the lookup returns null, the click does nothing.
        resource = LogicCore.getInstance().getResource(resource.id);
        if (resource != null)
        {
          // A missing local file or a status of 7 leads to a download request by id instead of
          // opening the attachment.
          if (!new File(resource.path).exists()
              || resource.status == 7)
          {
            // 文件不存在，需要从服务器下载
            Toast.makeText(context, R.string.resourceNeedDownload,
                Toast.LENGTH_SHORT).show();
            context.startDownloadResource(resource.id);
          }
          else
          {
            // Images open in-app through ImageBrowseCommand. Every other type goes to an activity
            // that accepts ACTION_VIEW for the file's MIME type.
            if (ResourceType.isImage(resource.type))
            {
              // 建立命令
              ImageBrowseCommand command = new ImageBrowseCommand(
                  AttachmentView.this, resource.path);
              command.execute();
            }
            else
            {
              try
              {
                // 打开资源
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                // 建立命令
                // the type by the name shown, the file's own name when the resource has none
                String type = MIMETool.getMIMETypeByFileName(resource.name == null
                    || resource.name.equals("") ? FileUtil.getFileName(resource.path) : resource.name);
                intent.setDataAndType(Uri.fromFile(new File(resource.path)),
                    type);

                context.startActivity(intent);
                Toast.makeText(context, R.string.openAttachment,
                    Toast.LENGTH_SHORT).show();
              }
              catch (ActivityNotFoundException e)
              {
                // When no activity can open that type, startActivity throws and only an error
                // toast is shown.
                Toast.makeText(context, R.string.openAttachmentError,
                    Toast.LENGTH_SHORT).show();
              }

            }
          }
        }
      }
    });
    // 设置长按事件
    lv_attachment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view,
          int position, long id)
      {
        // The position is stored even when mode is true. Returning true consumes the long press,
        // so no item click follows it.
        curSelectedId = position;
        if (!mode)
        {
          showContextMenu();
        }

        return true;
      }
    });

    // 没有数据的提示
    TextView tv_noAttachment = (TextView) findViewById(R.id.tv_noAttachment);
    // INVISIBLE, unlike GONE, keeps the hint's space reserved in the layout.
    tv_noAttachment.setVisibility(resources.size() == 0 ? View.VISIBLE
        : View.INVISIBLE);
  }

  /**
   * 刷新界面
   */
  @Override
  public void refresh()
  {
    // Only the background is updated here. The list itself is rebuilt by load().
    setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
  }

  @Override
  public void leave()
  {
    // 返回值
    Intent intent = new Intent();
    Bundle data = new Bundle();
    // The caller reads result code 1 with the deleted paths under the key "delete". An empty list
    // is sent when nothing was deleted.
    data.putStringArrayList("delete", deleteResources);
    intent.putExtras(data);

    context.setResult(1, intent);
  }

  /** 小部件 */
  static class ViewHolder
  {
    /**
     * Cached row widgets. The holder is stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    ImageView picture;
    TextView  time;
    TextView  size;
  }
}
