/*
 * Shows a teacher's scheduled homework items in a list, and merges runs of consecutive items that
 * share a group id, group name and calendar day into one visual block. setItems and addItems first
 * stamp each item with a view type (0 to 4) via assignViewTypes. getView then sends types 0 to 3
 * to the gather layout and type 4 to the generic layout, and those types also drive the
 * backgrounds, padding and header visibility. Both row builders share one ViewHolder class, map
 * questionType and labelType to a tag's text and colour, and report taps to the listener set
 * through setItemClickListener.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.homework.OnHomeworkItemClickListener;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.GradientDrawableBuilder;

import java.util.Calendar;
import java.util.List;

/**
 * Adapter whose items carry their own view type. The type is written into each HomeworkItem's
 * viewType field, so it must be recomputed whenever the list or its order changes.
 */
public class AwaitHomeworkListAdapter extends SingleTypeAdapter<OnlineHomeworkInfo.HomeworkItem> {

	/**
	 * Optional receiver for row taps. It stays null until setItemClickListener is called, and
	 * every click handler checks for null before using it, so taps before then are ignored.
	 */
	private OnHomeworkItemClickListener itemClickListener;
    public AwaitHomeworkListAdapter(Context context) {
        super(context);
    }

	/**
	 * Types are assigned before the list is handed to the superclass, so getItemViewType sees
	 * final values on the first layout pass.
	 */
	@Override
	public void setItems(List<OnlineHomeworkInfo.HomeworkItem> items) {
		assignViewTypes(items);
		super.setItems(items);
	}

	/**
	 * Appends to the list already held and recomputes types over the whole list, not just the new
	 * tail. A new item can join the last old item's group, which turns that old item from a single
	 * or foot row into a head or middle row. If no list is held yet, the new items are dropped and
	 * nothing is refreshed.
	 */
	@Override
	public void addItems(List<OnlineHomeworkInfo.HomeworkItem> items) {
		if (getItems() != null) {
			getItems().addAll(items);
			assignViewTypes(getItems());
			notifyDataSetChanged();
		}
	}

    /**
     * Must match the range that assignViewTypes produces (0 to 4), because ListView only recycles
     * rows whose type is below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }
    
    /**
     * Reads the type stamped by assignViewTypes. Because of this, ListView only hands getView a
     * recycled row of the same type, so the gather and generic layouts are never mixed up.
     */
    @Override
    public int getItemViewType(int position) {
    	return getItem(position).viewType;
	}
    
    // View types: 0 single item, 1 group head, 2 group middle, 3 group foot, 4 ungrouped ("0" group id)
    private void assignViewTypes(List<OnlineHomeworkInfo.HomeworkItem> items) {
    	// A null list leaves every item untouched.
    	if (null == items) {
    		return ;
    	}
    	// Only the previous item is compared, so grouping only joins neighbours. Two same-group
    	// items separated by another item form two separate blocks.
    	OnlineHomeworkInfo.HomeworkItem prev = null;
    	for (int i = 0; i < items.size(); ++i) {
			OnlineHomeworkInfo.HomeworkItem it = items.get(i);
			// Items with group id "0" are never grouped. They become type 4 and still become prev,
			// so the next item cannot join them, because its group id differs from "0".
			if (!TextUtils.equals(it.groupId, "0")) {
				// Each item is reset when it is visited, and its predecessor is rewritten at most
				// once here. The result therefore depends only on the current order, not on stale
				// types from an earlier pass. Trace for three same-group items A, B, C on one day:
				// A becomes 0; B turns A into 1 (head) and itself into 3; C sees B as 3, turns it
				// into 2 (middle) and itself into 3, giving 1, 2, 3.
				if (null != prev && isSameGroup(prev, it)) {
					// A predecessor that was the foot of a run is now in the middle. Any other
					// predecessor (a 0) starts a new run as its head.
					if (3 == prev.viewType) {
						prev.viewType = 2;
					} else {
						prev.viewType = 1;
					}
					it.viewType = 3;
				} else {
					// No prev, or a different group or day, so the item starts alone as type 0. It
					// may later be promoted to head if the next item matches.
					it.viewType = 0;
				}
			} else {
				it.viewType = 4;
			}
			prev = it;
    	}
    }
    
    /**
     * Items group only when they are on the same calendar day and their group ids are equal and
     * non-empty and their group names are equal. An empty or null group id on it1 short-circuits
     * to false, so such items always stay single rows.
     */
    private boolean isSameGroup(OnlineHomeworkInfo.HomeworkItem it1, OnlineHomeworkInfo.HomeworkItem it2) {
    	return isSameDay(it1, it2) && !TextUtils.isEmpty(it1.groupId) && it1.groupId.equals(it2.groupId) && it1.groupName.equals(it2.groupName);
    }
    
    /**
     * A null item on either side counts as a different day, so a null neighbour never merges.
     */
    private boolean isSameDay(OnlineHomeworkInfo.HomeworkItem it1, OnlineHomeworkInfo.HomeworkItem it2) {
    	if (null == it1 || null == it2) {
    		return false;
    	}

    	// assignTime is in seconds and is multiplied by 1000L into milliseconds. The long literal
    	// keeps the product in long arithmetic, so second counts in the billions do not wrap.
    	Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(it2.assignTime * 1000L);
		
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(it1.assignTime * 1000L);
		
		// Year, month and day are compared in the default time zone of Calendar.getInstance. Two
		// times a few minutes apart across local midnight count as different days, while 00:01 and
		// 23:59 on one date count as the same day.
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
				calendar2.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH) &&
				calendar2.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Grouped and single types all use the gather layout. Type 4 and any unexpected value fall
    	// through to the generic layout.
    	switch (getItem(position).viewType) {
		case 0:
		case 1:
		case 2:
		case 3:
			return createGatherView(position, convertView, parent);
		case 4:
			return createGenericView(position, convertView, parent);
		default:
			return createGenericView(position, convertView, parent);
		}
    }

    /**
     * Binds one gather row. Because rows are recycled, every visibility, padding, background, text
     * and listener must be set again on each call, or values from the previous item would remain.
     */
    private View createGatherView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with no parent, and its views are cached in a ViewHolder stored as
        // the row's tag. Recycled rows reuse that tag, which holds the gather fields because
        // ListView only recycles within the same view type.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_await_homework_list_item_gather, null);
            holder = new ViewHolder();
            holder.rootLayout = convertView.findViewById(R.id.rl_await_homework_list_item_root);
			holder.contentLayout = convertView.findViewById(R.id.homework_content_layout);
			holder.gatherPanel = convertView.findViewById(R.id.homework_list_item_gather_panel);
			holder.vocationLayout = convertView.findViewById(R.id.vocation_layout);

			holder.dateText = (TextView) convertView.findViewById(R.id.homework_date_text);
			holder.vocationTitleText = (TextView) convertView.findViewById(R.id.vocation_title_text);
            holder.assignTimeText = (TextView) convertView.findViewById(R.id.homework_assign_time_text);
            holder.sectionNameText = (TextView) convertView.findViewById(R.id.section_name_text);
            holder.classNameText = (TextView) convertView.findViewById(R.id.homework_class_name);
            holder.deleteButton = convertView.findViewById(R.id.homework_delete_btn);
            holder.questionTypeText = (TextView) convertView.findViewById(R.id.tv_homework_await_item_question_type);
            holder.lineView = convertView.findViewById(R.id.v_line);
            holder.subjectText = (TextView) convertView.findViewById(R.id.homework_subject);
            holder.endTimeText = (TextView) convertView.findViewById(R.id.homework_end_time_text);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }

        // Converts dp to pixels: 15 dp for the sides, and 13 dp of top gap used only on rows that
        // begin a block.
        int padding = UIUtils.dip2px(15);
        int topPadding = UIUtils.dip2px(13);
		final OnlineHomeworkInfo.HomeworkItem item = getItem(position);
        
        // Single and head rows (0, 1) open a block, so they show the date and book header and get
        // top padding. Middle and foot rows (2, 3) hide both and get no top padding, so they sit
        // flush against the row above. The backgrounds vary in the same way so that the panels
        // join into one shape.
        if (0 == item.viewType) {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.rootLayout.setPadding(padding, topPadding, padding, 0);
			holder.vocationLayout.setVisibility(View.VISIBLE);
			holder.gatherPanel.setBackgroundResource(R.drawable.homework_list_item_bg_normal);
		} else if (1 == item.viewType) {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.rootLayout.setPadding(padding, topPadding, padding, 0);
			holder.vocationLayout.setVisibility(View.VISIBLE);
			holder.gatherPanel.setBackgroundResource(R.drawable.homework_list_item_bg_header);
		} else if (2 == item.viewType) {
			holder.dateText.setVisibility(View.GONE);
			holder.rootLayout.setPadding(padding, 0, padding, 0);
			holder.vocationLayout.setVisibility(View.GONE);
			holder.gatherPanel.setBackgroundResource(R.drawable.homework_list_item_bg_rect);
		} else if (3 == item.viewType) {
			holder.dateText.setVisibility(View.GONE);
			holder.rootLayout.setPadding(padding, 0, padding, 0);
			holder.vocationLayout.setVisibility(View.GONE);
			holder.gatherPanel.setBackgroundResource(R.drawable.homework_list_item_bg_footer);
		} else {
			holder.dateText.setVisibility(View.VISIBLE);
			holder.rootLayout.setPadding(padding, topPadding, padding, 0);
			holder.vocationLayout.setVisibility(View.VISIBLE);
			holder.gatherPanel.setBackgroundResource(R.drawable.homework_list_item_bg_normal);
		}
        
		// A row that opens a block still hides its date when the previous item falls on the same
		// day. For example, two separate blocks on one day show the date only above the first.
		if ((0 == item.viewType ||
				1 == item.viewType)
				&& getCount() > 1) {
			if (position >= 1 && isSameDay(item, getItem(position - 1))) {
				holder.dateText.setVisibility(View.GONE);
			}
		}

		// Subject tag styling is shared with HomeworkListAdapter, so gather and generic rows
		// render it the same way.
		HomeworkListAdapter.bindSubjectTag(item, holder.subjectText);

		// Only the header's own visibility is read, since the row may not be attached yet. The
		// separator line shows only when the book header is not showing.
		if (holder.vocationLayout.getVisibility() != View.VISIBLE) {
			holder.lineView.setVisibility(View.VISIBLE);
		} else {
			holder.lineView.setVisibility(View.GONE);
		}

		// Maps questionType to the tag text. The first matching branch wins, so order matters when
		// a code is covered by both a helper and an explicit test. This chain differs from the one
		// in createGenericView: here "30" always gets one label, and codes such as the 128x and
		// 200x families are not listed, so they fall to the default branch.
		if ("30".equals(item.questionType)) {
			holder.questionTypeText.setText("复习巩固");
		} else if ("0".equals(item.questionType)) {
            holder.questionTypeText.setText("口算练习");
        } else if ("1".equals(item.questionType)) {
            holder.questionTypeText.setText("基础训练");
        } else if ("5".equals(item.questionType)) {
            holder.questionTypeText.setText("智能练习");
        } else if ("10".equals(item.questionType)) {
            holder.questionTypeText.setText("字词练习");
        } else if ("11".equals(item.questionType)) {
            holder.questionTypeText.setText("拼音");
        } else if ("20".equals(item.questionType)) {
            holder.questionTypeText.setText("词汇");
        } else if ("21".equals(item.questionType)) {
            holder.questionTypeText.setText("听说练习");
        } else if ("22".equals(item.questionType)) {
            holder.questionTypeText.setText("句型");
        }else if("23".equals(item.questionType)){
            holder.questionTypeText.setText("朗读背诵");
        }else if("24".equals(item.questionType)){
            holder.questionTypeText.setText("朗读背诵");
        }else if ("31".equals(item.questionType)) {
            holder.questionTypeText.setText("专题训练");
		} else if ("12".equals(item.questionType)) {
			holder.questionTypeText.setText("诗词练习");
		} else if ("3".equals(item.questionType)){
			holder.questionTypeText.setText("分步解题");
		} else if (isReadingType(item.questionType)) {
			holder.questionTypeText.setText("阅读练习");
		} else if ("14".equals(item.questionType)) {

			if (TextUtils.equals(item.labelType, "2")) {
				holder.questionTypeText.setText("随堂练");
			} else {
				holder.questionTypeText.setText("精选练习");
			}
		} else if ("35".equals(item.questionType)) {
			holder.questionTypeText.setText("课前预习");
		} else if ("36".equals(item.questionType)) {
			holder.questionTypeText.setText("听说");
		} else if ("39".equals(item.questionType)) {
			holder.questionTypeText.setText("课后习题");
		} else if ("306".equals(item.questionType)) {
			holder.questionTypeText.setText("期中复习");
		} else if ("307".equals(item.questionType)) {
			holder.questionTypeText.setText("期末复习");
		} else if ("305".equals(item.questionType)) {
			holder.questionTypeText.setText("单元小测");
		} else if ("40".equals(item.questionType)) {
			holder.questionTypeText.setText("纸质口算");
		} else if ("18".equals(item.questionType)) {
			holder.questionTypeText.setText("视频精练");
		} else if ("34".equals(item.questionType)) {
			holder.questionTypeText.setText("猜字谜");
		} else if ("38".equals(item.questionType)) {
			holder.questionTypeText.setText("情景对话");
		} else if ("37".equals(item.questionType)) {
			holder.questionTypeText.setText("强化训练");
		} else if ("50".equals(item.questionType)) {
			holder.questionTypeText.setText("口算练习");
		} else if ("48".equals(item.questionType)) {
			holder.questionTypeText.setText("听写");
		} else if ("47".equals(item.questionType)) {
			holder.questionTypeText.setText("趣味配音");
		} else if (Utils.isClassicPoemType(item.questionType)){
			holder.questionTypeText.setText("精选古诗");
		} else if ("3002".equals(item.questionType)) {
			holder.questionTypeText.setText("单元检测");
		} else if ("3003".equals(item.questionType)) {
			holder.questionTypeText.setText("期中检测");
		} else if ("3004".equals(item.questionType)) {
			holder.questionTypeText.setText("期末检测");
		} else if ("3001".equals(item.questionType)) {
			holder.questionTypeText.setText("自然拼读");
		} else if ("1002".equals(item.questionType)) {
			holder.questionTypeText.setText("班级阅读");
		} else if ("1001".equals(item.questionType)) {
			holder.questionTypeText.setText("个性阅读");
		} else if ("1055".equals(item.questionType)) {
			holder.questionTypeText.setText("能力调研");
		} else if ("3005".equals(item.questionType)) {
			holder.questionTypeText.setText("在线听写");
		} else if ("3006".equals(item.questionType) || "3009".equals(item.questionType)) {
			holder.questionTypeText.setText("纸质听写");
		} else if ("3007".equals(item.questionType)) {
			holder.questionTypeText.setText("单词英雄");
		} else if ("1003".equals(item.questionType)) {
			holder.questionTypeText.setText("文学园地");
		} else if ("49".equals(item.questionType)) {
			holder.questionTypeText.setText("自由组题");
		} else if ("46".equals(item.questionType)) {
			holder.questionTypeText.setText("假期练习");
		} else if ("64".equals(item.questionType)) {
			holder.questionTypeText.setText("假期练习");
		} else if ("1006".equals(item.questionType)) {
			holder.questionTypeText.setText("假期练习");
		} else if ("2004".equals(item.questionType)) {
			holder.questionTypeText.setText("AI助教");
		} else if ("127".equals(item.questionType)) {
			holder.questionTypeText.setText("期末复习");
		} else if ("126".equals(item.questionType)) {
			holder.questionTypeText.setText("期中复习");
		} else {
			// Unmatched codes take their label from labelType, with one text for "2" and another
			// for everything else.
			if (TextUtils.equals(item.labelType, "2")) {
				holder.questionTypeText.setText("课后巩固");
			} else {
				holder.questionTypeText.setText("综合训练");
			}
		}
		// Tag colour comes from labelType alone. "0" and every unlisted value share the same teal.
		switch (item.labelType) {
			case "0":
				setRoundedBackground(holder.questionTypeText, Color.rgb(0, 204, 191));
				break;
			case "1":
				setRoundedBackground(holder.questionTypeText, Color.rgb(255, 130, 91));
				break;
			case "2":
				setRoundedBackground(holder.questionTypeText, Color.rgb(210, 123, 213));
				break;
			case "10":
				setRoundedBackground(holder.questionTypeText, Color.rgb(124, 117, 251));
				break;
			default:
				setRoundedBackground(holder.questionTypeText, Color.rgb(0, 204, 191));
		}
		// Called after the text and colour have been set, so anything it applies is layered on top
		// of them rather than overwritten.
		HomeworkListAdapter.bindLabelStyle(item.labelType, item.questionType, holder.questionTypeText);
        
        // Tapping the book header reports code 10 with this item. The listener is replaced on
        // every bind, so a recycled row always reports its current item.
        holder.vocationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(10, item);
				}
			}
		});
        
        // formatDay and formatTime take milliseconds, so assignTime in seconds is scaled by 1000L
        // first.
        holder.dateText.setText("将于" + DateUtils.formatDay(item.assignTime * 1000L));
        holder.assignTimeText.setText(DateUtils.formatTime(item.assignTime * 1000L) + "发布");

		String endTimeStr;

		// An endTime of -1 shows the fixed "no deadline" text instead of a formatted time.
		if (item.endTime == -1 ) {
			endTimeStr = "截止时间不限";
		} else {
			// Unlike the calls above, formatRelativeTime gets both values in seconds: endTime
			// unscaled and the current time divided by 1000.
			endTimeStr = DateUtils.formatRelativeTime(item.endTime, System.currentTimeMillis()/1000) + "截止";
		}
		holder.endTimeText.setText(endTimeStr);

        // Empty or null section, class and book names fall back to fixed placeholder texts, so no
        // field is left showing the previous item's value.
        if (!TextUtils.isEmpty(item.sectionName)) {
        	holder.sectionNameText.setText(item.sectionName);
        } else {
        	holder.sectionNameText.setText("未知知识点");
        }
        
        if (!TextUtils.isEmpty(item.className)) {
            holder.classNameText.setText(item.className);
        } else {
        	holder.classNameText.setText("未知班级");
        }

        if (!TextUtils.isEmpty(item.bookName)) {
			holder.vocationTitleText.setText(item.bookName);
		} else {
			holder.vocationTitleText.setText("未知习题册");
		}
        
        // The content area reports code 11 and the delete button reports code 12, each with the
        // bound item.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(11, item);
				}
			}
		});
        
        // The delete button uses OnBaseClickListener, so its callback is onBaseClick rather than
        // onClick.
        holder.deleteButton.setOnClickListener(new OnBaseClickListener() {
			
			@Override
			public void onBaseClick(View view) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(12, item);
				}
			}
		});
        return convertView;
    }



	/**
	 * Codes "13", "36" and "44" share one reading label. TextUtils.equals tolerates a null
	 * questionType, which simply does not match.
	 */
	private boolean isReadingType(String questionType) {
		return TextUtils.equals("13", questionType)
				|| TextUtils.equals("36", questionType)
				|| TextUtils.equals("44", questionType);
	}

	/**
	 * Binds a type 4 (ungrouped) row using the generic layout. It shows a date header only when
	 * the day changes from the previous item (see shouldShowDate) and has no book header, panel
	 * background or separator line.
	 */
	private View createGenericView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The generic ViewHolder fills submitCountText, which the gather layout lacks, and leaves
        // vocationLayout, gatherPanel, rootLayout and lineView null.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_homework_list_item_generic, null);
            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.homework_date_text);
            holder.contentLayout = convertView.findViewById(R.id.homework_content_layout);
            holder.assignTimeText = (TextView) convertView.findViewById(R.id.homework_assign_time_text);
            holder.sectionNameText = (TextView) convertView.findViewById(R.id.homework_name_text);
            holder.submitCountText = (TextView) convertView.findViewById(R.id.submit_count);
            holder.classNameText = (TextView) convertView.findViewById(R.id.homework_class_name);
            holder.deleteButton = convertView.findViewById(R.id.homework_delete_btn);
            holder.questionTypeText = (TextView) convertView.findViewById(R.id.tv_homework_item_question_type);
            holder.subjectText = (TextView) convertView.findViewById(R.id.homework_subject);
            holder.endTimeText = (TextView) convertView.findViewById(R.id.homework_end_time_text);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        final OnlineHomeworkInfo.HomeworkItem item = getItem(position);

		// Same first-match mapping as the gather chain, with some differences: "30" depends on
		// labelType ("0" versus anything else), "50" is checked earlier, and the 128x and 200x
		// codes have their own labels here.
		if ("0".equals(item.questionType)) {
			holder.questionTypeText.setText("口算练习");
		} else if ("1".equals(item.questionType)) {
			holder.questionTypeText.setText("基础训练");
		} else if ("5".equals(item.questionType)) {
			holder.questionTypeText.setText("智能练习");
		} else if ("10".equals(item.questionType)) {
			holder.questionTypeText.setText("字词练习");
		} else if ("11".equals(item.questionType)) {
			holder.questionTypeText.setText("拼音");
		} else if ("20".equals(item.questionType)) {
			holder.questionTypeText.setText("词汇");
		} else if ("21".equals(item.questionType)) {
			holder.questionTypeText.setText("听说练习");
		} else if ("22".equals(item.questionType)) {
			holder.questionTypeText.setText("句型");
		} else if ("50".equals(item.questionType)) {
			holder.questionTypeText.setText("口算练习");
		} else if ("23".equals(item.questionType)) {
			holder.questionTypeText.setText("朗读背诵");
		} else if ("24".equals(item.questionType)) {
			holder.questionTypeText.setText("朗读背诵");
		} else if ("31".equals(item.questionType)) {
			holder.questionTypeText.setText("专题训练");
		} else if ("12".equals(item.questionType)) {
			holder.questionTypeText.setText("诗词练习");
		} else if ("30".equals(item.questionType)) {
			if(TextUtils.equals(item.labelType,"0")){
				holder.questionTypeText.setText("单元复习");
			}else{
				holder.questionTypeText.setText("复习巩固");
			}
		} else if ("3".equals(item.questionType)) {
			holder.questionTypeText.setText("分步解题");
		} else if (isReadingType(item.questionType)) {
			holder.questionTypeText.setText("阅读练习");
		} else if ("14".equals(item.questionType)) {
			if (TextUtils.equals(item.labelType, "2")) {
				holder.questionTypeText.setText("随堂练");
			} else {
				holder.questionTypeText.setText("精选练习");
			}
		} else if ("35".equals(item.questionType)) {
			holder.questionTypeText.setText("课前预习");
		} else if ("36".equals(item.questionType)) {
			holder.questionTypeText.setText("听说");
		} else if ("39".equals(item.questionType)) {
			holder.questionTypeText.setText("课后习题");
		} else if ("306".equals(item.questionType)) {
			holder.questionTypeText.setText("期中复习");
		} else if ("307".equals(item.questionType)) {
			holder.questionTypeText.setText("期末复习");
		} else if ("305".equals(item.questionType)) {
			holder.questionTypeText.setText("单元小测");
		} else if ("40".equals(item.questionType)) {
			holder.questionTypeText.setText("纸质口算");
		} else if ("18".equals(item.questionType)) {
			holder.questionTypeText.setText("视频精练");
		} else if ("34".equals(item.questionType)) {
			holder.questionTypeText.setText("猜字谜");
		} else if ("38".equals(item.questionType)) {
			holder.questionTypeText.setText("情景对话");
		} else if ("37".equals(item.questionType)) {
			holder.questionTypeText.setText("强化训练");
		} else if ("48".equals(item.questionType)) {
			holder.questionTypeText.setText("听写");
		} else if ("47".equals(item.questionType)) {
			holder.questionTypeText.setText("趣味配音");
		} else if (Utils.isClassicPoemType(item.questionType)){
			holder.questionTypeText.setText("精选古诗");
		} else if ("3002".equals(item.questionType)) {
			holder.questionTypeText.setText("单元检测");
		} else if ("3003".equals(item.questionType)) {
			holder.questionTypeText.setText("期中检测");
		} else if ("3004".equals(item.questionType)) {
			holder.questionTypeText.setText("期末检测");
		} else if ("3001".equals(item.questionType)) {
			holder.questionTypeText.setText("自然拼读");
		} else if ("1002".equals(item.questionType)) {
			holder.questionTypeText.setText("班级阅读");
		} else if ("1001".equals(item.questionType)) {
			holder.questionTypeText.setText("个性阅读");
		} else if ("1055".equals(item.questionType)) {
			holder.questionTypeText.setText("能力调研");
		} else if ("3005".equals(item.questionType)) {
			holder.questionTypeText.setText("在线听写");
		} else if ("3006".equals(item.questionType) || "3009".equals(item.questionType)) {
			holder.questionTypeText.setText("纸质听写");
		} else if ("3007".equals(item.questionType)) {
			holder.questionTypeText.setText("单词英雄");
		} else if ("1003".equals(item.questionType)) {
			holder.questionTypeText.setText("文学园地");
		} else if ("49".equals(item.questionType)) {
			holder.questionTypeText.setText("自由组题");
		} else if ("46".equals(item.questionType)) {
			holder.questionTypeText.setText("假期练习");
		} else if ("64".equals(item.questionType)) {
			holder.questionTypeText.setText("假期练习");
		} else if ("1006".equals(item.questionType)) {
			holder.questionTypeText.setText("假期练习");
		} else if ("1281".equals(item.questionType)) {
			holder.questionTypeText.setText("期初检测");
		} else if ("1283".equals(item.questionType)) {
			holder.questionTypeText.setText("期中检测");
		} else if ("1282".equals(item.questionType)) {
			holder.questionTypeText.setText("课时练习");
		} else if ("1284".equals(item.questionType)) {
			holder.questionTypeText.setText("期末检测");
		}else if ("2003".equals(item.questionType)) {
			holder.questionTypeText.setText("数独比赛");
		}else if ("2001".equals(item.questionType)) {
			holder.questionTypeText.setText("口算比赛");
		}else if ("2002".equals(item.questionType)) {
			holder.questionTypeText.setText("24点比赛");
		} else if ("2004".equals(item.questionType)) {
			holder.questionTypeText.setText("AI助教");
		} else if ("127".equals(item.questionType)) {
			holder.questionTypeText.setText("期末复习");
		} else if ("126".equals(item.questionType)) {
			holder.questionTypeText.setText("期中复习");
		} else {
			if (TextUtils.equals(item.labelType, "2")) {
				holder.questionTypeText.setText("课后巩固");
			} else {
				holder.questionTypeText.setText("综合训练");
			}
		}
		// Same labelType colours as the gather row, with "0" and unknown values both teal.
		switch (item.labelType) {
			case "0":
				setRoundedBackground(holder.questionTypeText, Color.rgb(0, 204, 191));
				break;
			case "1":
				setRoundedBackground(holder.questionTypeText, Color.rgb(255, 130, 91));
				break;
			case "2":
				setRoundedBackground(holder.questionTypeText, Color.rgb(210, 123, 213));
				break;
			case "10":
				setRoundedBackground(holder.questionTypeText, Color.rgb(124, 117, 251));
				break;
			default:
				setRoundedBackground(holder.questionTypeText, Color.rgb(0, 204, 191));
		}
		HomeworkListAdapter.bindLabelStyle(item.labelType, item.questionType, holder.questionTypeText);
        
        // Padding is reset to the small 5 dp top gap on every bind, because a recycled row may
        // still carry the larger gap from an earlier item that showed a date.
        int padding = UIUtils.dip2px(15);
        int smallTopPadding = UIUtils.dip2px(5);
        int topPadding = UIUtils.dip2px(13);
        holder.contentLayout.setPadding(padding, smallTopPadding, padding, 0);
        
        // The date is shown and the 13 dp top gap applied only when the day changes and formatDay
        // returns non-empty text. An empty result hides the date and keeps the small gap.
        if (shouldShowDate(position)) {
        	holder.dateText.setVisibility(View.VISIBLE);
        	String date = DateUtils.formatDay(item.assignTime * 1000L);
        	if (!TextUtils.isEmpty(date)) {
        		holder.dateText.setText(date);
                holder.contentLayout.setPadding(padding, topPadding, padding, 0);
            } else {
            	holder.dateText.setVisibility(View.GONE);
            }
        } else {
        	holder.dateText.setVisibility(View.GONE);
        }
        HomeworkListAdapter.bindSubjectTag(item, holder.subjectText);
        // Same suffix pattern as the gather row, but with a different suffix on the assign time
        // and no prefix on the date text.
        holder.assignTimeText.setText(DateUtils.formatTime(item.assignTime * 1000L) + "布置");

		String endTimeStr;

		// -1 means no deadline. Other end times are formatted relative to now, with both values in
		// seconds.
		if (item.endTime == -1 ) {
			endTimeStr = "截止时间不限";
		} else {
			endTimeStr = DateUtils.formatRelativeTime(item.endTime, System.currentTimeMillis()/1000) + "截止";
		}
		holder.endTimeText.setText(endTimeStr);

        // The three contest codes show contestName, or a placeholder when it is empty. Other codes
        // show sectionName, and only a null value gets the placeholder, so an empty string is
        // shown as blank.
        if("2002".equals(item.questionType) ||"2001".equals(item.questionType) ||"2003".equals(item.questionType)){
            holder.sectionNameText.setText(!TextUtils.isEmpty(item.contestName) ? item.contestName : "未设置比赛名称");
        }else{
            holder.sectionNameText.setText((item.sectionName != null) ? item.sectionName : "未知知识点");
        }

        if (!TextUtils.isEmpty(item.className)) {
            holder.classNameText.setText(item.className);
        } else {
        	holder.classNameText.setText("未知班级");
        }
        
        // Content and delete taps report codes 11 and 12 with the current item, as in the gather
        // row.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(11, item);
				}
			}
		});
        
        holder.deleteButton.setOnClickListener(new OnBaseClickListener() {
			
			@Override
			public void onBaseClick(View view) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(12, item);
				}
			}
		});
        return convertView;
    }
    
    /**
     * Decides whether a generic row opens a new day. Position 0 always does. Any other position
     * compares its local calendar day with the item directly above, whatever that item's type. For
     * example, items at 09:00 and 17:00 on one date give false for the second one.
     */
    protected boolean shouldShowDate(int position) {
    	if (position == 0) {
    		return true;
    	}

    	// Both times are in seconds and are scaled with 1000L into milliseconds before being put
    	// on a Calendar in the default time zone.
    	Calendar calendar2 = Calendar.getInstance();
    	calendar2.setTimeInMillis(getItem(position).assignTime * 1000L);
		
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(getItem(position - 1).assignTime * 1000L);
		
		// The same year, month and day test as isSameDay, negated, but with no null guard. It
		// relies on both positions holding items.
		return !(calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && 
				calendar2.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH) &&
				calendar2.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * One holder class serves both layouts. Each builder fills only the fields that its own layout
	 * has, and reads only those fields, so the fields the other layout uses stay null.
	 */
	class ViewHolder {
        public TextView dateText;

		public TextView vocationTitleText;

		public TextView assignTimeText;
        public TextView sectionNameText;
        public TextView classNameText;
        public TextView submitCountText;
        public TextView subjectText;
        public View contentLayout;
        public View deleteButton;
        public TextView questionTypeText;
        public View vocationLayout;
		public View gatherPanel;
		public View rootLayout;
		public TextView endTimeText;
		public View lineView;
	}

	/**
	 * Replaces any earlier listener. Rows already bound read the field when they are clicked, so
	 * they use the new listener immediately.
	 */
	public void setItemClickListener(OnHomeworkItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Builds a new solid drawable with 3 dp rounded corners on each call, so tag views never share
	 * one mutable background.
	 */
	private void setRoundedBackground(View view, int color) {
		GradientDrawable normal = new GradientDrawableBuilder().start(context).setColor(color).setCornerRadius(UIUtils.dip2px(3)).build();
		// setBackground exists from API 16 (JELLY_BEAN). Older devices use the deprecated
		// setBackgroundDrawable, which applies the drawable in the same way.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(normal);
		}else {
			view.setBackgroundDrawable(normal);
		}
	}
}
