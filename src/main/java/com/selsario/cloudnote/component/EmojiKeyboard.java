/*
 * Builds a four-tab emoji picker inside a LinearLayout. Each constructor inflates the keyboard
 * layout into itself and then calls initEmoji. initEmoji reads config/emoji.xml from the assets
 * into a map from type tag to emoji strings, gives each tab's grid an EmojiAdapter over its list,
 * and registers the tabs with the TabHost. The tags emoji_1 to emoji_4 tie together the XML types,
 * the tab tags and the index-aligned drawable and layout arrays. Clicks in any grid reach the
 * listener set through setListener.
 */
package com.selsario.cloudnote.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.adapter.EmojiAdapter;
import com.selsario.cloudnote.util.XmlDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The emoji keyboard UI.
 * 
 */
public class EmojiKeyboard extends LinearLayout {

    /**
     * The tab host.
     */
    private TabHost tabHost;

    /**
     * The emoji click listener.
     */
    private EmojiClickListener listener;

    /**
     * Kept for inflating the tab contents and indicators in initEmoji and createTab.
     */
    private Context context;

    public EmojiKeyboard(Context context) {
        super(context);

        this.context = context;

        // The layout is inflated with no parent, so its root layout params are dropped; addView
        // below supplies MATCH_PARENT in both directions instead.
        View content = LayoutInflater.from(context).inflate(
                R.layout.emoji_keyboard, null);
        addView(content, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Must come after addView, because initEmoji finds the tab host through findViewById on
        // this view, which only reaches the inflated content once it is a child.
        initEmoji();
    }

    /**
     * Does the same setup as the one-argument constructor; the attributes are only passed to the
     * superclass.
     */
    public EmojiKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        View content = LayoutInflater.from(context).inflate(
                R.layout.emoji_keyboard, null);
        addView(content, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initEmoji();
    }

    /**
     * Initialize emoji keyboard.
     */
    private void initEmoji() {

        // These are four separate inflations of the same tab layout, so each tab gets its own
        // GridView even though all four share the id gv_emoji. findViewById on each content view
        // returns that content's own grid.
        View tabContent1 = LayoutInflater.from(context).inflate(
                R.layout.emoji_tab_view, null);
        View tabContent2 = LayoutInflater.from(context).inflate(
                R.layout.emoji_tab_view, null);
        View tabContent3 = LayoutInflater.from(context).inflate(
                R.layout.emoji_tab_view, null);
        View tabContent4 = LayoutInflater.from(context).inflate(
                R.layout.emoji_tab_view, null);

        GridView gv_emoji1 = (GridView) tabContent1
                .findViewById(R.id.gv_emoji);
        GridView gv_emoji2 = (GridView) tabContent2
                .findViewById(R.id.gv_emoji);
        GridView gv_emoji3 = (GridView) tabContent3
                .findViewById(R.id.gv_emoji);
        GridView gv_emoji4 = (GridView) tabContent4
                .findViewById(R.id.gv_emoji);

        // All four grids share this one listener. It forwards the id of the clicked cell view, not
        // its position, and drops the click when no listener has been set.
        AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (listener != null) {
                    listener.click(view.getId());
                }
            }
        };
        gv_emoji1.setOnItemClickListener(itemListener);
        gv_emoji2.setOnItemClickListener(itemListener);
        gv_emoji3.setOnItemClickListener(itemListener);
        gv_emoji4.setOnItemClickListener(itemListener);

        // Analyse emoji config xml.
        HashMap<String, ArrayList<String>> emojiMap = analyseEmojiConfig();
        // A type absent from the map leaves that tab's grid with no adapter, so the tab shows
        // nothing.
        if (emojiMap.containsKey("emoji_1")) {
            gv_emoji1.setAdapter(new EmojiAdapter(emojiMap.get("emoji_1")));
        }

        if (emojiMap.containsKey("emoji_2")) {
            gv_emoji2.setAdapter(new EmojiAdapter(emojiMap.get("emoji_2")));
        }

        if (emojiMap.containsKey("emoji_3")) {
            gv_emoji3.setAdapter(new EmojiAdapter(emojiMap.get("emoji_3")));
        }

        if (emojiMap.containsKey("emoji_4")) {
            gv_emoji4.setAdapter(new EmojiAdapter(emojiMap.get("emoji_4")));
        }

        // Parallel arrays indexed by tab: entry i of each array belongs to the same tab, and the
        // tabs are added to the widget in this index order.
        final View[] contentView = new View[] { tabContent1, tabContent2,
                tabContent3, tabContent4 };
        final String[] tabTag = new String[] { "emoji_1", "emoji_2",
                "emoji_3", "emoji_4" };
        final int[] tabDrawable = new int[] { R.drawable.emoji_tab1,
                R.drawable.emoji_tab2, R.drawable.emoji_tab3,
                R.drawable.emoji_tab4 };
        final int[] tabDrawableHigh = new int[] { R.drawable.emoji_tab1_high,
                R.drawable.emoji_tab2_high, R.drawable.emoji_tab3_high,
                R.drawable.emoji_tab4_high };
        final int[] tabLayout = new int[] { R.id.tabwidget_emoji1,
                R.id.tabwidget_emoji2, R.id.tabwidget_emoji3,
                R.id.tabwidget_emoji4 };

        tabHost = (TabHost) findViewById(R.id.tab_host);
        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();
        for (int i = 0; i < tabTag.length; i++) {
            tabHost.addTab(createTab(tabTag[i], tabDrawable[i], tabLayout[i],
                    contentView[i]));
        }
        // The change listener is only registered below, so the highlighted icon of the first tab
        // is set by hand here.
        tabHost.setCurrentTab(0);
        ImageView imageView = (ImageView) tabHost.getTabWidget()
                .getChildAt(0)
                .findViewById(R.id.tab_image);
        imageView.setImageResource(tabDrawableHigh[0]);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Relies on tab widget child i being the tab added with tabTag[i]. For example,
                // selecting emoji_3 gives index 2 its high drawable and the other three tabs their
                // plain drawables.
                for (int i = 0; i < tabTag.length; i++) {
                    ImageView imageView = (ImageView) tabHost.getTabWidget()
                            .getChildAt(i)
                            .findViewById(R.id.tab_image);
                    if (tabTag[i].equals(tabId)) {
                        imageView.setImageResource(tabDrawableHigh[i]);
                    } else {
                        imageView.setImageResource(tabDrawable[i]);
                    }
                }
            }
        });
    }

    /**
     * Analyse emoji config xml.
     * 
     * @return a map from emoji type to its emojis, or null if the config
     *         could not be read
     */
    private HashMap<String, ArrayList<String>> analyseEmojiConfig() {
        HashMap<String, ArrayList<String>> emojiMap = null;
        try {
            emojiMap = new HashMap<String, ArrayList<String>>();
            DocumentBuilder dom = XmlDocument.getDocumentBuilder();
            InputStream is = getResources().getAssets().open("config/emoji.xml");
            Document document;
            try {
                document = dom.parse(is);
            } finally {
                // Closing in finally releases the asset stream even when parsing throws.
                is.close();
            }
            Element root = document.getDocumentElement();
            NodeList dictArray = root.getElementsByTagName("dict");
            for (int i = 0; i < dictArray.getLength(); i++) {
                Node node = dictArray.item(i);
                if (node instanceof Element) {
                    Element dict = (Element) node;
                    // The type is the text of the first child node of the first type element found
                    // anywhere inside this dict.
                    String type = dict.getElementsByTagName("type")
                            .item(0)
                            .getChildNodes()
                            .item(0)
                            .getNodeValue();
                    // Dicts with empty type text are skipped, and a repeated type replaces the
                    // earlier list at put. For example, a dict with type emoji_2 and two string
                    // elements a and b adds emoji_2 mapped to [a, b].
                    if (type != null && !type.equals("")) {
                        ArrayList<String> emojiArr = new ArrayList<String>();
                        // getElementsByTagName matches all descendants in document order, so
                        // string elements nested deeper inside the dict are collected too.
                        NodeList emojiList = dict.getElementsByTagName("string");
                        for (int j = 0; j < emojiList.getLength(); j++) {
                            Node emojiNode = emojiList.item(j);
                            emojiArr.add(emojiNode.getChildNodes()
                                    .item(0)
                                    .getNodeValue());
                        }
                        emojiMap.put(type, emojiArr);
                    }
                }
            }
        } catch (IOException e) {
            emojiMap = null;
        } catch (SAXException e) {
            emojiMap = null;
        } catch (ParserConfigurationException e) {
            emojiMap = null;
        }
        return emojiMap;
    }

    /**
     * Create a tab bar.
     * 
     * @param tag
     *            the tab tag
     * @param tabImageResID
     *            the drawable shown on the tab indicator
     * @param layoutResID
     *            the id of the layout holding the tab content
     * @param tabContent
     *            the view added to the tab layout, may be null
     * @return the new tab spec
     */
    private TabHost.TabSpec createTab(String tag, int tabImageResID,
            int layoutResID, View tabContent) {
        // Each indicator is inflated fresh with no parent. Its tab_image view is the one the tab
        // change listener later swaps between the plain and high drawables.
        View indicator = LayoutInflater.from(context).inflate(
                R.layout.emoji_tab_item, null, false);
        ImageView imgTab = (ImageView) indicator
                .findViewById(R.id.tab_image);
        imgTab.setImageResource(tabImageResID);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(indicator);
        // The content is given by id, so a container with layoutResID must already exist in this
        // view. findViewById below looks it up and puts the grid content into it.
        tabSpec.setContent(layoutResID);
        if (tabContent != null) {
            LinearLayout layout = (LinearLayout) findViewById(layoutResID);
            layout.addView(tabContent, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return tabSpec;
    }

    /**
     * Receives the view id of each clicked emoji cell.
     */
    public interface EmojiClickListener {
        public abstract void click(int viewId);
    }

    /**
     * Each click reads the field at the time it happens, so a later call takes effect at once, and
     * setting null stops click delivery.
     */
    public void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }
}
