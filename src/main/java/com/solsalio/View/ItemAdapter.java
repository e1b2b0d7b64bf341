/*
 * Feeds ExchangeItem rows into a list, with an optional header view at position 0, and reuses row
 * views through a ViewHolder stored in each view's tag. For each row it shows the cached image or
 * starts a thread to fetch it, then fills title, date, description and size. It sets the icon and
 * label of two buttons from the item's checked state and type. Each row gets a click listener with
 * the item, position and a span taken from viewMode, and both buttons share one action listener.
 */
package com.solsalio.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsalio.Controller.ItemController;
import com.solsalio.Public.ExchangeConstants;
import com.solsalio.Public.ImageCache;
import com.solsalio.Public.ImageLoadThread;
import com.solsalio.Public.ItemStateChecker;
import com.solsalio.Public.SizeFormatter;
import com.solsalio.model.ExchangeItem;

import java.util.List;

/**
 * 条目适配器.
 */
public class ItemAdapter
    extends ArrayAdapter<ExchangeItem> {

    /** 控制器. */
    public ItemController controller = null;
    boolean selectable = false;
    Context context;
    private int layoutId;
    private boolean showHeader;
    private View headerView;
    int viewMode;
    /**
     * The shorter constructor sets this to 0; the longer one takes it from the caller.
     */
    int flags;

    public ItemAdapter(Context context, int textViewResourceId,
        List<ExchangeItem> objects, int layoutId, boolean showHeader,
        int viewMode) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.layoutId = layoutId;
        this.showHeader = showHeader;
        this.viewMode = viewMode;
        this.flags = 0;
    }

    /**
     * 构造方法.
     */
    public ItemAdapter(Context context, int textViewResourceId,
        List<ExchangeItem> objects, int layoutId, boolean showHeader,
        int viewMode, int flags) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.layoutId = layoutId;
        this.showHeader = showHeader;
        this.viewMode = viewMode;
        this.flags = flags;
    }

    // 根据视图模式得到点击时传递的数值
    private static int mapSpan(int viewMode) {
        switch (viewMode) {
            case 7:
                return 2;

            case 8:
                return 1;

            case 9:
                return 2;

            default:
                return 3;
        }
    }

    /**
     * Inflated once on first use and cached, so every later call returns the same instance; null
     * whenever showHeader is false.
     */
    public View getHeaderView() {
        if (!showHeader) {
            return null;
        } else {
            if (headerView == null) {
                LayoutInflater inflater =
                    (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                headerView =
                    inflater
                        .inflate(com.solsalio.View.res.LayoutIds.headerLayout(context), null);
            }
            return headerView;
        }
    }

    @Override
    /**
     * 获取条目ID值.
     * @param position 条目的位置
     * @return 条目ID值
     */
    public long getItemId(int position) {
        // The id comes from the item, not from its position, so ids stay the same when rows move.
        return getItem(position).getId();
    }

    @Override
    /**
     * 获取View.
     * @param position 位置
     * @param convertView 复用View
     * @param parent parent
     * @return 返回View
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        LayoutInflater inflater =
            (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (showHeader && position == 0) { // the first item in the list
            // The header carries no tag, so if the list hands it back as convertView for a data
            // row, the tag check below inflates a fresh row instead.
            v = getHeaderView();
        } else { // the rest items in the list

            ViewHolder holder;
            // A null view or a missing tag means there is no holder to reuse, so a new row is
            // inflated and its widgets are looked up once.
            if (v == null || v.getTag() == null) {
                v = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.icon =
                    (ImageView) v
                        .findViewById(com.solsalio.View.res.WidgetIds.icon(context));
                holder.titleText =
                    (TextView) v
                        .findViewById(com.solsalio.View.res.WidgetIds.titleText(context));
                holder.dateText =
                    (TextView) v
                        .findViewById(com.solsalio.View.res.WidgetIds.dateText(context));
                holder.infoText =
                    (TextView) v
                        .findViewById(com.solsalio.View.res.WidgetIds.infoText(context));
                holder.sizeText =
                    (TextView) v
                        .findViewById(com.solsalio.View.res.WidgetIds.sizeText(context));
                holder.moreButton =
                    (ImageButton) v
                        .findViewById(com.solsalio.View.res.WidgetIds.moreButton(context));
                holder.actionButton =
                    (Button) v
                        .findViewById(com.solsalio.View.res.WidgetIds.actionButton(context));
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            ExchangeItem item = getItem(position);

            if (holder.icon != null) {// 先从缓存取图片
                // The placeholder goes in first, so a recycled row never keeps showing the
                // previous item's image while the new one loads.
                holder.icon.setImageDrawable(context.getResources().getDrawable(com.solsalio.View.res.DrawableIds.placeholderIcon(context)));
                Drawable cover = ImageCache.get(context, item.imageUrl);
                if(cover != null){
                    holder.icon.setImageDrawable(cover);
                }else{// 缓存里没有图片，则开线程获取
                    // The thread receives the ImageView itself, and the row shows the placeholder
                    // until the thread finishes.
                    new ImageLoadThread(context, holder.icon,
                            item.imageUrl, true).start();             
                }
            }
            // 标题的设置
            if (holder.titleText != null) {
                // The title comes from item.checked, while the buttons below use ItemStateChecker.
                // Order of precedence: checked gives the checked label; type 2, 3 or 4 gives the
                // alternate label; anything else gives the default label.
                if (item.checked) {
                    holder.titleText
                            .setText(com.solsalio.View.res.StringIds
                                    .checkedLabel(context));
                } else if (item.type == 3
                        || item.type == 2
                        || item.type == 4) {
                    holder.titleText
                            .setText(com.solsalio.View.res.StringIds
                                    .alternateLabel(context));
                } else {
                    holder.titleText
                            .setText(com.solsalio.View.res.StringIds.defaultLabel(context));
                }
                // 条目自带的标题
                if (!item.checked && (item.customTitle != null && !item.customTitle.equals(""))) {
                    holder.titleText.setText(item.customTitle);
                }
            }
            // 日期的设置
            if (holder.dateText != null) {
                holder.dateText.setText(item.date);
            }
            // 信息描述的设置
            if (holder.infoText != null) {
                holder.infoText.setText(item.description);
            }
            // 文件大小,仅在 show_size 开启时显示
            if (ExchangeConstants.show_size) {
                if (holder.sizeText != null) {
                    holder.sizeText
                            .setText(SizeFormatter.format(context, item.size));
                }
            } else {
                if (holder.sizeText != null) {
                    holder.sizeText.setVisibility(View.GONE);
                }
            }

            if (holder.actionButton != null && holder.infoText != null) {
                holder.infoText.setText(item.description);
            }

            // Created once per bind and shared by the more and action buttons, so both respond the
            // same way.
            View.OnClickListener actionListner = new ItemActionListener(this, item,
                    position);

            if (holder.moreButton != null) {
                // The image follows the same precedence as the title, but the checked state comes
                // from ItemStateChecker by identifier.
                if (ItemStateChecker.isChecked(item.identifier, context)) {
                    holder.moreButton
                            .setImageResource(com.solsalio.View.res.DrawableIds.checkedIcon(context));
                } else if (item.type == 3
                        || item.type == 2
                        || item.type == 4) {
                    holder.moreButton
                            .setImageResource(com.solsalio.View.res.DrawableIds.alternateIcon(context));
                } else {
                    holder.moreButton
                            .setImageResource(com.solsalio.View.res.DrawableIds.defaultIcon(context));
                }
                holder.moreButton.setOnClickListener(actionListner);
            }

            if (holder.actionButton != null) {
                if (ItemStateChecker.isChecked(item.identifier, context)) {
                    holder.actionButton
                            .setText(com.solsalio.View.res.StringIds
                                    .checkedLabel(context));
                } else if (item.type == 3
                        || item.type == 2
                        || item.type == 4) {
                    holder.actionButton
                            .setText(com.solsalio.View.res.StringIds
                                    .alternateLabel(context));
                } else {
                    holder.actionButton
                            .setText(com.solsalio.View.res.StringIds.defaultLabel(context));
                }
                holder.actionButton.setOnClickListener(actionListner);
            }

            // Worked out on every bind from the adapter's fixed viewMode, so all rows get the same
            // span.
            int span = mapSpan(viewMode);

            View.OnClickListener clickListener = new ItemClickListener(this,
                    item, span, position);

            // Replaces the listener from any earlier bind of this recycled view, so a click always
            // refers to the item now shown.
            v.setOnClickListener(clickListener);

        }
        return v;
    }

    /**
     * Any field may be null when the row layout lacks that widget; each use above checks for null
     * first.
     */
    static class ViewHolder {
        ImageView icon;
        TextView titleText;
        TextView dateText;
        TextView infoText;
        TextView sizeText;
        ImageButton moreButton;
        Button actionButton;
    }

}
