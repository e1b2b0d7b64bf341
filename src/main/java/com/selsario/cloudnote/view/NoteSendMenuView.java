/*
 * Shows a full-screen popup over a note-editing view with two groups of buttons: a main menu
 * (delete, move, tag, send) and a share menu (two share buttons, email, SMS, back). Only one group
 * is visible at a time. Every switch goes through the private handler, which toggles visibility,
 * rebuilds the slide-in animations from the buttons' current on-screen positions and starts them.
 * show() creates the popup, and the button listeners dismiss it through the popupWindow field,
 * which stays null until show() runs. Actions on the note are handed to Command objects or posted
 * as messages to the anchor's context handler.
 */
package com.selsario.cloudnote.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.DeleteNoteCommand;
import com.selsario.cloudnote.command.MoveNoteCommand;
import com.selsario.cloudnote.command.SendEmailCommand;
import com.selsario.cloudnote.command.SendSmsCommand;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.view.base.BaseView;

import java.util.ArrayList;

/**
 * note的发送菜单
 * 
 */
public class NoteSendMenuView  {

	/**
	 * Message codes read from msg.what by the handler below, one for each button group that can be
	 * brought in.
	 */
	private static final int START_MENU_ANIM = 1;
	private static final int START_SHARE_ANIM = 2;

	/**
	 * Each case hides the other group before showing its own, then rebuilds the animations so they
	 * start from where the buttons currently sit on screen, and only then starts them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_MENU_ANIM:
				changeMenuVisible(true);
				changeShareVisible(false);
				initSendMenuAnim();
				startMenuAnimation();
				break;
			case START_SHARE_ANIM:
				changeMenuVisible(false);
				changeShareVisible(true);
				initShareMenuAnim();
				startShareAnimatin();
				break;
			}
		}
	};

	private View view;
	private PopupWindow popupWindow;
	/**
	 * The anchor provides the context for inflation, the note acted on, the context handler for
	 * share messages and the parent view for showAtLocation.
	 */
	private NewNoteView anchor;
	private View container_menu, container_share;
	private ImageButton btn_note_delete, btn_note_move, btn_note_tag,
			btn_note_send;
	private ImageButton btn_note_sina,btn_note_tencent, btn_note_email, btn_note_sms,
			btn_note_menu_back;

	/**
	 * These stay null until the matching init*Anim method runs, and they are rebuilt on every
	 * switch.
	 */
	private TranslateAnimation delete_ani, tag_ani, move_ani, send_ani;
	private TranslateAnimation sms_ani, sina_ani,tencent_ani, email_ani;

	/**
	 * Animation length in milliseconds, set once in initialize().
	 */
	private int duration;

	/**
	 * Both groups start hidden, so nothing shows until the first START_MENU_ANIM message after
	 * show().
	 */
	public NoteSendMenuView(NewNoteView anchor) {
		this.anchor = anchor;
		view = ((LayoutInflater) anchor.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.note_send_menu, null);
		initialize();
		initSendMenu();
		changeMenuVisible(false);
		initShareMenu();
		changeShareVisible(false);
	}

	private void initialize() {

		duration = 500;

		// Clicks that no button consumes reach the root view, so tapping empty space closes the
		// popup.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView v.etOnClickListener");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		// Back closes the popup but returns false, so the key event is not marked as consumed.
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
				return false;
			}
		});

		container_menu = view.findViewById(R.id.container_menu);
		container_share = view.findViewById(R.id.container_share);

	}

	private void initSendMenu() {
		btn_note_send = (ImageButton) view.findViewById(R.id.btn_note_send);
		btn_note_delete = (ImageButton) view.findViewById(R.id.btn_note_delete);
		btn_note_tag = (ImageButton) view.findViewById(R.id.btn_note_tag);
		btn_note_move = (ImageButton) view.findViewById(R.id.btn_note_move);

		btn_note_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView btn_note_send.setOnClickListener");
				// Switches to the share group after 200 ms through the handler instead of
				// switching directly in the click.
				handler.sendEmptyMessageDelayed(START_SHARE_ANIM, 200);
			}
		});

		btn_note_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView btn_note_delete.setOnClickListener");
				popupWindow.dismiss();
				// The delete command gets the current note and a BackCommand on the same anchor,
				// and runs only when the anchor is a BaseView.
				if(anchor instanceof BaseView){
					Command c = new DeleteNoteCommand(anchor, anchor.getNote(), new BackCommand(anchor));
					c.execute();
				}
			}
		});

		btn_note_move.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// MoveNoteCommand takes a list, so the single current note is wrapped in a
				// one-item list.
				ArrayList<Note> noteList = new ArrayList<Note>();
				noteList.add(anchor.getNote());
				Command moveCommand = new MoveNoteCommand(anchor, noteList);
				moveCommand.execute();
			}
		});

		btn_note_tag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView btn_note_tag.setOnClickListener");
			}
		});
	}

	/**
	 * Each button gets a start offset that places it at the centre of container_menu, and it then
	 * slides back to its layout position (offset 0). Delete and tag slide vertically, while move
	 * and send slide horizontally. The size terms use btn_note_delete's height or width for every
	 * button.
	 */
	private void initSendMenuAnim() {
		int[] receiver_barloc = new int[2];
		container_menu.getLocationOnScreen(receiver_barloc);
		int[] send_btnloc = new int[2];
		btn_note_delete.getLocationOnScreen(send_btnloc);

		// Example: container top 800, height 120, button height 80, delete button top 700 gives
		// 800 + (120 - 80) / 2 - 700 = 120, so the button starts 120 px lower and slides up.
		delete_ani = new TranslateAnimation(0, 0, receiver_barloc[1]
				+ (container_menu.getHeight() - btn_note_delete.getHeight())
				/ 2 - send_btnloc[1], 0);
		delete_ani.setDuration(duration);

		btn_note_tag.getLocationOnScreen(send_btnloc);
		tag_ani = new TranslateAnimation(0, 0, receiver_barloc[1]
				+ (container_menu.getHeight() - btn_note_delete.getHeight())
				/ 2 - send_btnloc[1], 0);
		tag_ani.setDuration(duration);

		btn_note_move.getLocationOnScreen(send_btnloc);
		// Example: container left 0, width 480, button width 80 gives a centre x of 200. A move
		// button at x 40 then starts 160 px to the right and slides left.
		move_ani = new TranslateAnimation(receiver_barloc[0]
				+ (container_menu.getWidth() - btn_note_delete.getWidth()) / 2
				- send_btnloc[0], 0, 0, 0);
		move_ani.setDuration(duration);

		btn_note_send.getLocationOnScreen(send_btnloc);
		send_ani = new TranslateAnimation(receiver_barloc[0]
				+ (container_menu.getWidth() - btn_note_delete.getWidth()) / 2
				- send_btnloc[0], 0, 0, 0);
		send_ani.setDuration(duration);
	}

	private void initShareMenu() {

		btn_note_sina = (ImageButton) view.findViewById(R.id.btn_note_share_sina);
		btn_note_tencent = (ImageButton) view.findViewById(R.id.btn_note_share_tencent);
		btn_note_email = (ImageButton) view.findViewById(R.id.btn_note_share_email);
		btn_note_sms = (ImageButton) view.findViewById(R.id.btn_note_share_sms);
		btn_note_menu_back = (ImageButton) view
				.findViewById(R.id.btn_note_menu_back);

		btn_note_sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView btn_note_sina.setOnClickListener");
				popupWindow.dismiss();
				// These two buttons run no command here. They post the anchor's MENU_SINA /
				// MENU_TENCENT codes to its context handler 200 ms after the popup closes.
				anchor.getContextHandler().sendEmptyMessageDelayed(anchor.MENU_SINA, 200);
			}
		});

		btn_note_tencent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView btn_note_tencent.setOnClickListener");
				popupWindow.dismiss();
				anchor.getContextHandler().sendEmptyMessageDelayed(anchor.MENU_TENCENT, 200);
			}
		});
		
		btn_note_email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView btn_note_email.setOnClickListener");
				popupWindow.dismiss();
				// Email and SMS build their command from the anchor's current note right after
				// dismissing the popup.
				Command c = new SendEmailCommand(anchor,anchor.getNote());
				c.execute();
			}
		});
		
		btn_note_sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView btn_note_sms.setOnClickListener");
				popupWindow.dismiss();
				Command c = new SendSmsCommand(anchor,anchor.getNote());
				c.execute();
			}
		});
		
		btn_note_menu_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("cloudnote",
						"NoteSendMenuView btn_note_menu_back.setOnClickListener");

				// Returns to the main group through the same delayed handler path.
				handler.sendEmptyMessageDelayed(START_MENU_ANIM, 200);
			}
		});
	}

	/**
	 * Uses the same centring scheme as initSendMenuAnim, but the origin comes from
	 * container_share's location, while the size terms come from container_menu and
	 * btn_note_delete. SMS and btn_note_sina slide vertically, while btn_note_tencent and email
	 * slide horizontally.
	 */
	private void initShareMenuAnim() {
		int[] receiver_barloc = new int[2];
		container_share.getLocationOnScreen(receiver_barloc);
		int[] send_btnloc = new int[2];
		btn_note_sms.getLocationOnScreen(send_btnloc);

		sms_ani = new TranslateAnimation(0, 0, receiver_barloc[1]
				+ (container_menu.getHeight() - btn_note_delete.getHeight())
				/ 2 - send_btnloc[1], 0);
		sms_ani.setDuration(duration);

		btn_note_sina.getLocationOnScreen(send_btnloc);
		sina_ani = new TranslateAnimation(0, 0, receiver_barloc[1]
				+ (container_menu.getHeight() - btn_note_delete.getHeight())
				/ 2 - send_btnloc[1], 0);
		sina_ani.setDuration(duration);

		btn_note_tencent.getLocationOnScreen(send_btnloc);
		tencent_ani = new TranslateAnimation(receiver_barloc[0]
				+ (container_menu.getWidth() - btn_note_delete.getWidth()) / 2
				- send_btnloc[0], 0, 0, 0);
		tencent_ani.setDuration(duration);

		btn_note_email.getLocationOnScreen(send_btnloc);
		email_ani = new TranslateAnimation(receiver_barloc[0]
				+ (container_menu.getWidth() - btn_note_delete.getWidth()) / 2
				- send_btnloc[0], 0, 0, 0);
		email_ani.setDuration(duration);
	}

	/**
	 * INVISIBLE rather than GONE keeps each button's layout slot, so positions stay fixed while a
	 * group is hidden.
	 */
	private void changeMenuVisible(boolean visible) {
		btn_note_delete.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		btn_note_move.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		btn_note_send.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		btn_note_tag.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void changeShareVisible(boolean visible) {
		btn_note_menu_back
				.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		btn_note_email.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		btn_note_sina.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		btn_note_tencent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		btn_note_sms.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Relies on animations built by initSendMenuAnim, which the handler always runs just before
	 * this.
	 */
	public void startMenuAnimation() {
		btn_note_send.startAnimation(send_ani);
		btn_note_delete.startAnimation(delete_ani);
		btn_note_tag.startAnimation(tag_ani);
		btn_note_move.startAnimation(move_ani);
	}

	/**
	 * Relies on animations built by initShareMenuAnim, which the handler runs just before this.
	 */
	public void startShareAnimatin() {
		btn_note_email.startAnimation(email_ani);
		btn_note_sms.startAnimation(sms_ani);
		btn_note_sina.startAnimation(sina_ani);
		btn_note_tencent.startAnimation(tencent_ani);
	}

	/**
	 * Each call creates a new screen-filling PopupWindow and stores it in popupWindow. It is made
	 * focusable so that it receives key events, which lets the back-key listener fire. It is shown
	 * at (0, 0) in the anchor's window, and START_MENU_ANIM is posted 300 ms later to reveal and
	 * animate the main group.
	 */
	public void show() {
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
		handler.sendEmptyMessageDelayed(START_MENU_ANIM, 300);
	}
}
