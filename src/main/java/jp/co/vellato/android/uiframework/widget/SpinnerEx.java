/*
 * A button that works as a drop-down: setItems builds an AlertDialog with a single-choice list of
 * the items, and a click opens it. Picking a row sets the button text to the item's toString,
 * updates the check state and forwards the position to the item-click listener. The check state
 * lives in three places, the chekedList array, checkedItmeIndex and the ListView's own checks, and
 * the adapter's getView reconciles them as rows are drawn. The array is allocated by the adapter's
 * constructor, so it exists only after setItems.
 */
package jp.co.vellato.android.uiframework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

public class SpinnerEx extends Button {
	/**
	 * Null until setItems and again after clearItems; getItemSize and setSelectedItemIndex test
	 * it.
	 */
	private ArrayList<?> mItems;
	private AlertDialog mDialog;
	private ListView mListView;
	private String mDialogTitle;
	private boolean[] chekedList;
	private AdapterView.OnItemClickListener mItemSlect;

	/**
	 * 項目選択時のリスナを設定する
	 * 
	 * @param l
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		mItemSlect = l;
	}

	/**
	 * Toggles the picked entry and clears the old one when it differs: old 2, pick 4 gives [2]
	 * false, [4] true and index 4. Picking 2 again flips [2] to false, but getView still shows it
	 * checked because it matches the index.
	 */
	private DialogInterface.OnClickListener mDialogItemClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			setText(mItems.get(which).toString());
			chekedList[which] = !chekedList[which];

			if (which != checkedItmeIndex) {
				chekedList[checkedItmeIndex] = false;
			}
			checkedItmeIndex = which;
			if (mItemSlect != null) {
				// The listener gets the dialog's ListView, a null row view, the position and id 0.
				mItemSlect.onItemClick(mListView, null, which, 0);
			}

		}
	};
	private int checkedItmeIndex=0;

	public void removeOnItemClickListener() {
		mItemSlect = null;
	}

	public int getItemSize() {
		// -1 tells "no items set" apart from an empty list.
		return (mItems == null) ? -1 : mItems.size();
	}

	public SpinnerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean performClick() {
		// super returns true only when an OnClickListener handled the click, which
		// setOnClickListener below prevents, so the dialog opens whenever items have been set.
		boolean handled = super.performClick();

		if (!handled && mDialog != null) {
			mDialog.show();
		}

		return handled;
	}

	/**
	 * Sets the selection to the item at the given position.
	 * 
	 * @param index
	 *            The position of the item to select.
	 */
	public final boolean setSelectedItemIndex(int index) {
		if (mItems == null) {
			return false;
		} else {
			// The message gives the last valid index, e.g. "index is 5 MAX size is 4" for five
			// items.
			if (index < 0 || index >= mItems.size())
				throw new IndexOutOfBoundsException("index is " + index
						+ " MAX size is " + (mItems.size() - 1));

			// Clears the old choice so that getView does not check it again.
			chekedList[checkedItmeIndex] = false;
			// The listener is not called; the new row shows as checked through setItemChecked and
			// getView's rule for the current index.
			checkedItmeIndex = index;
			setText(mItems.get(index).toString());
			mListView.setSelection(index);
			mListView.setItemChecked(index, true);
			return true;
		}
	}

	/**
	 * Sets the prompt to display when the dialog is shown
	 * 
	 * @param title
	 *            the prompt to set
	 */
	public final void setPrompt(String title) {
		mDialogTitle = title;
		// The title is kept so a dialog built later by setItems also gets it.
		if (mDialog != null && mDialogTitle != null) {
			mDialog.setTitle(title);
		}
	}

	public void clearItems() {
		// With the dialog dropped, clicks do nothing until setItems is called again.
		mItems = null;
		mDialog = null;
		chekedList = null;
		checkedItmeIndex=0;
	}

	public <T> void setItems(ArrayList<T> items) {
		mItems = items;
		// Replaces the dialog and the check array; the button text is not changed until a row is
		// chosen.
		createDialog(items);
		checkedItmeIndex=0;// Default ZERO
	}

	private <T> void createDialog(ArrayList<T> items) {
		// The adapter's resource id 0 is never used because getView inflates its own row layout.
		mDialog = (new AlertDialog.Builder(getContext())).setTitle("")
				.setAdapter(new ListViewAdapter<T>(getContext(), 0, items), mDialogItemClickListener).create();
		if (mDialogTitle != null) {
			mDialog.setTitle(mDialogTitle);
		}
		mListView = mDialog.getListView();
		// Single-choice mode lets setItemChecked keep one row checked at a time.
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Clicks are kept for opening the dialog, so any attempt to set a listener fails.
		throw new RuntimeException("This Listener is not allowed at this class");
	}

	private class ListViewAdapter<T> extends ArrayAdapter<T> {

		private ArrayList<T> items;
		private LayoutInflater inflater;

		public ListViewAdapter(Context context, int resourceId,
				ArrayList<T> items) {
			super(context, resourceId, items);
			this.items = items;
			// Allocated here so the array always has one entry per item of the newest adapter.
			chekedList = new boolean[items.size()];
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			CheckedTextView textView;

			// The CheckedTextView is stored as the tag so reused rows skip the lookup.
			if (v == null) {
				v = inflater.inflate(
						android.R.layout.select_dialog_singlechoice, null);
				textView = (CheckedTextView) v.findViewById(android.R.id.text1);
				v.setTag(textView);
			} else {
				textView = (CheckedTextView) v.getTag();
			}

			String text = items.get(position).toString();
			textView.setText(text);

			// Rows other than the current index follow the array; the current row is forced
			// checked when the array says false.
			if (chekedList != null) {
				boolean checked = chekedList[position];
				if (position != checkedItmeIndex) {
					mListView.setItemChecked(position, checked);
				} else {
					if (position==checkedItmeIndex&&!checked) {
						mListView.setItemChecked(position, true);
					}
				}
			}

			return v;
		}

		@Override
		public int getCount() {
			// Counts the adapter's own list.
			return items.size();
		}
	}
}
