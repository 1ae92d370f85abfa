/*
 * Lets a teacher change the subjects they teach by tapping up to four subject tiles, encoding the
 * choice as a bit sum (math 1, Chinese 2, English 4, science 8) and sending it to the server. When
 * the view is created, the user's stored code is decoded into the tile states, and a check keyed
 * by the user's school id (action 1) decides whether the science tile is shown. The confirm button
 * opens a dialog, and confirming it starts the submit request. When the submit succeeds, the new
 * code and an incremented change count are written to the user table, any registered listener is
 * notified, and book info is then fetched (action 3). Action 3 replaces the homework service's
 * books, broadcasts the subject change and closes the screen, and it also closes the screen if it
 * fails.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineBookInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCheckCrossSubject;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * Desc:修改学科  这里学科指的是任课学科，支持修改学科
 */
public class ModifySubjectsFragment extends BaseUIFragment<UIFragmentHelper> {
    private LinearLayout mathLayout; // 数学布局
    private ImageView mathImg; // 数学图标
    private ImageView mathSelectImg; // 数学选中图标

    private LinearLayout chineseLayout; // 语文布局
    private ImageView chineseImg; // 语文图标
    private ImageView chineseSelectImg; // 语文选中图标

    private LinearLayout enLayout; // 英语布局
    private ImageView enImg; // 英语图标
    private ImageView enSelectImg; // 英语选中图标

    private LinearLayout scienceLayout; // 科学布局
    private ImageView scienceImg; // 科学图标
    private ImageView scienceSelectImg; // 科学选中图标

    private boolean mathSelected = false; // 数学是否被选中
    private boolean chineseSelected = false; // 语文是否被选中
    private boolean enSelected = false; // 英语是否被选中
    private boolean scienceSelected = false; // 科学是否被选中

    private TextView tipTv; // 提示语
    private TextView okTv; // 确定按钮
    /**
     * Bit sum of the selected tiles, rebuilt on every click: math adds 1, Chinese 2, English 4 and
     * science 8, so math plus English gives 5. This number is sent to the server and stored as the
     * user's subject.
     */
    private int selectedCode; // 选中的学科编码
    /**
     * Kept so that a dialog still on screen can be dismissed before another one is opened.
     */
    private CommonDialog confirmDialog;
    /**
     * Read from the "from" argument; the value "modify_subject_profile" changes the origin
     * parameter sent with the change request.
     */
    private String fromSource = ""; // 来源
    private UserItem userItem;
    private HomeworkService homeworkService;
    /**
     * The stored subject code as a decimal string, such as "3" for math and Chinese; both the
     * initial tile states and the confirm-button check compare against it.
     */
    private String currentSubjects = ""; // 原有学科
    /**
     * Subject names joined by "、" for the current code, shown in the confirm dialog. It is only
     * overwritten for codes 1 to 15, so a code of 0 leaves the previous text in place.
     */
    String subjectsText = ""; // 要修改的学科内容

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
        }
        // The homework service is looked up from the hosting activity by a string key; action 3
        // later hands it the refreshed book list.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    /**
     * Inflates the layout and routes the four tiles and the confirm button to the one shared click
     * listener; initial states are applied later, in onViewCreatedImpl.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle("更改学科");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        View view = View.inflate(getActivity(), R.layout.fragment_modify_subjects_layout, null);
        mathLayout = (LinearLayout) view.findViewById(R.id.math_layout);
        mathImg = (ImageView) view.findViewById(R.id.math_img);
        mathSelectImg = (ImageView) view.findViewById(R.id.math_select_img);
        mathLayout.setOnClickListener(clickListener);

        chineseLayout = (LinearLayout) view.findViewById(R.id.chinese_layout);
        chineseImg = (ImageView) view.findViewById(R.id.chinese_img);
        chineseSelectImg = (ImageView) view.findViewById(R.id.chinese_select_img);
        chineseLayout.setOnClickListener(clickListener);

        enLayout = (LinearLayout) view.findViewById(R.id.en_layout);
        enImg = (ImageView) view.findViewById(R.id.en_img);
        enSelectImg = (ImageView) view.findViewById(R.id.en_select_img);
        enLayout.setOnClickListener(clickListener);

        scienceLayout = (LinearLayout) view.findViewById(R.id.science_layout);
        scienceImg = (ImageView) view.findViewById(R.id.science_img);
        scienceSelectImg = (ImageView) view.findViewById(R.id.science_select_img);
        scienceLayout.setOnClickListener(clickListener);

        tipTv = (TextView) view.findViewById(R.id.modify_tip_tv);
        okTv = (TextView) view.findViewById(R.id.modify_ok_tv);

        okTv.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Handles every click in two stages. First, the switch toggles the tapped tile's flag and both
     * of its images, or opens the dialog for the confirm button. Then the code, the dialog text
     * and the button state are rebuilt from all four flags.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.math_layout: // 数学布局
                    if (mathSelected) {
                        mathSelected = false;
                        mathImg.setImageResource(R.drawable.math_subject_unselected);
                        mathSelectImg.setImageResource(R.drawable.modify_subject_unselected);
                    } else {
                        mathSelected = true;
                        mathImg.setImageResource(R.drawable.math_subject_selected);
                        mathSelectImg.setImageResource(R.drawable.modify_subject_selected);
                    }
                    break;
                case R.id.chinese_layout: // 语文布局
                    if (chineseSelected) {
                        chineseSelected = false;
                        chineseImg.setImageResource(R.drawable.chinese_subject_unselected);
                        chineseSelectImg.setImageResource(R.drawable.modify_subject_unselected);
                    } else {
                        chineseSelected = true;
                        chineseImg.setImageResource(R.drawable.chinese_subject_selected);
                        chineseSelectImg.setImageResource(R.drawable.modify_subject_selected);
                    }
                    break;
                case R.id.en_layout: // 英语布局
                    if (enSelected) {
                        enSelected = false;
                        enImg.setImageResource(R.drawable.english_subject_unselected);
                        enSelectImg.setImageResource(R.drawable.modify_subject_unselected);
                    } else {
                        enSelected = true;
                        enImg.setImageResource(R.drawable.english_subject_selected);
                        enSelectImg.setImageResource(R.drawable.modify_subject_selected);
                    }
                    break;
                case R.id.science_layout: // 科学布局
                    if (scienceSelected) {
                        scienceSelected = false;
                        scienceImg.setImageResource(R.drawable.science_subject_unselected);
                        scienceSelectImg.setImageResource(R.drawable.modify_subject_unselected);
                    } else {
                        scienceSelected = true;
                        scienceImg.setImageResource(R.drawable.science_subject_selected);
                        scienceSelectImg.setImageResource(R.drawable.modify_subject_selected);
                    }
                    break;
                case R.id.modify_ok_tv: // 确定按钮
                    // The dialog gets the text computed on an earlier click, because this click's
                    // recomputation runs after the switch.
                    showConfirmDialog(subjectsText);
                    break;
            }

            // Rebuilt from zero so that the code always matches the four flags, including after
            // the dialog's cancel path has set it to 0.
            selectedCode = 0;
            if (mathSelected) { // 选中数学
                selectedCode += 1;
            }
            if (chineseSelected) { // 选中语文
                selectedCode += 2;
            }
            if (enSelected) { // 选中英语
                selectedCode += 4;
            }
            if (scienceSelected) { // 选中科学
                selectedCode += 8;
            }
            // Maps each nonzero code to its names in math, Chinese, English, science order; for
            // example, 13 = 1 + 4 + 8 gives "数学、英语、科学".
            if (selectedCode == 1) {
                subjectsText = "数学";
            } else if (selectedCode == 2) {
                subjectsText = "语文";
            } else if (selectedCode == 3) {
                subjectsText = "数学、语文";
            } else if (selectedCode == 4) {
                subjectsText = "英语";
            } else if (selectedCode == 5) {
                subjectsText = "数学、英语";
            } else if (selectedCode == 6) {
                subjectsText = "语文、英语";
            } else if (selectedCode == 7) {
                subjectsText = "数学、语文、英语";
            } else if (selectedCode == 8) {
                subjectsText = "科学";
            } else if (selectedCode == 9) {
                subjectsText = "数学、科学";
            } else if (selectedCode == 10) {
                subjectsText = "语文、科学";
            } else if (selectedCode == 11) {
                subjectsText = "数学、语文、科学";
            } else if (selectedCode == 12) {
                subjectsText = "英语、科学";
            } else if (selectedCode == 13) {
                subjectsText = "数学、英语、科学";
            } else if (selectedCode == 14) {
                subjectsText = "语文、英语、科学";
            } else if (selectedCode == 15) {
                subjectsText = "数学、语文、英语、科学";
            }

            // The confirm button is enabled only when at least one subject is selected and the
            // selection differs from the stored code. Going back to the original choice disables it again.
            if (selectedCode == 0 || currentSubjects.equals(selectedCode + "")) {
                okTv.setEnabled(false);
                okTv.setBackgroundResource(R.drawable.bg_corner_8_b3e0fd);
            } else {
                okTv.setEnabled(true);
                okTv.setBackgroundResource(R.drawable.bg_corner_8_019afa);
            }
        }
    };

    /**
     * Restores the screen from the current user. The stored code sets the tile states, and whether
     * the subject was already changed sets the tip text and whether the tiles can be tapped.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        userItem = Utils.getCurrentUser();
        currentSubjects = userItem.subject;
        if (userItem.modifySubjectTimes > 0) { // 修改过一次就只能提示，不能修改
            tipTv.setText(getResources().getString(R.string.modify_subjects_support_tips));
            // Disabled tiles no longer reach the click listener, so the code stays at its stored
            // value and the confirm button stays disabled.
            mathLayout.setEnabled(false);
            chineseLayout.setEnabled(false);
            enLayout.setEnabled(false);
            scienceLayout.setEnabled(false);
        } else {
            tipTv.setText(getResources().getString(R.string.modify_subjects_tips));
            mathLayout.setEnabled(true);
            chineseLayout.setEnabled(true);
            enLayout.setEnabled(true);
            scienceLayout.setEnabled(true);
        }
        // The button starts disabled because the restored selection always equals the stored code.
        okTv.setEnabled(false);
        okTv.setBackgroundResource(R.drawable.bg_corner_8_b3e0fd);
        // Each test lists the eight codes from 1 to 15 that have that subject's bit set; for
        // example, "9" = 1 + 8 turns on math and science. A string outside these lists leaves
        // every flag false.
        if ("1".equals(currentSubjects) || "3".equals(currentSubjects)
                || "5".equals(currentSubjects) || "7".equals(currentSubjects)
                || "9".equals(currentSubjects) || "11".equals(currentSubjects)
                || "13".equals(currentSubjects) || "15".equals(currentSubjects)) { // 数学被选中
            mathImg.setImageResource(R.drawable.math_subject_selected);
            mathSelectImg.setImageResource(R.drawable.modify_subject_selected);
            mathSelected = true;
        }
        if ("2".equals(currentSubjects) || "3".equals(currentSubjects)
                || "6".equals(currentSubjects) || "7".equals(currentSubjects)
                || "10".equals(currentSubjects) || "11".equals(currentSubjects)
                || "14".equals(currentSubjects) || "15".equals(currentSubjects)) { // 语文被选中
            chineseImg.setImageResource(R.drawable.chinese_subject_selected);
            chineseSelectImg.setImageResource(R.drawable.modify_subject_selected);
            chineseSelected = true;
        }
        if ("4".equals(currentSubjects) || "5".equals(currentSubjects)
                || "6".equals(currentSubjects) || "7".equals(currentSubjects)
                || "12".equals(currentSubjects) || "13".equals(currentSubjects)
                || "14".equals(currentSubjects) || "15".equals(currentSubjects)) { // 英语被选中
            enImg.setImageResource(R.drawable.english_subject_selected);
            enSelectImg.setImageResource(R.drawable.modify_subject_selected);
            enSelected = true;
        }
        if ("8".equals(currentSubjects) || "9".equals(currentSubjects)
                || "10".equals(currentSubjects) || "11".equals(currentSubjects)
                || "12".equals(currentSubjects) || "13".equals(currentSubjects)
                || "14".equals(currentSubjects) || "15".equals(currentSubjects)) { // 科学被选中
            scienceImg.setImageResource(R.drawable.science_subject_selected);
            scienceSelectImg.setImageResource(R.drawable.modify_subject_selected);
            scienceSelected = true;
        }
        // Starts action 1, whose result decides whether the science tile is shown.
        loadData(1, 1);
    }

    /**
     * Runs the request for each action: 1 checks the school, 3 fetches book info, and any other
     * action, such as the one started from the confirm dialog, submits selectedCode.
     */
    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... objects) {
        if (actionType == 1) { // 调用该班级是否支持学科接口
            String url = OnlineServices.buildCheckCrossSubjectUrl(userItem.schoolId, "");
            return new DataAcquirer<OnlineCheckCrossSubject>().get(url, new OnlineCheckCrossSubject());
        } else if (actionType == 3) {
            String url = OnlineServices.getBookInfoUrl();
            return new DataAcquirer<OnlineBookInfo>().get(url, new OnlineBookInfo());
        }
        // The origin sent with the change is "2" when the screen was opened with the
        // "modify_subject_profile" source, and "1" otherwise.
        String from = "1";
        if (fromSource.equals("modify_subject_profile")) { // 个人信息中修改学科
            from = "2";
        }
        String url = OnlineServices.getChoseSubjectUrl(selectedCode + "", from);
        return new DataAcquirer<BaseObject>().get(url, new BaseObject());
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject baseObject, Object... objects) {
        super.onGet(actionType, loadType, baseObject, objects);
        if (actionType == 1) { // 是否支持本班级是否支持学科接口
            OnlineCheckCrossSubject onlineCheckCrossSubject = (OnlineCheckCrossSubject) baseObject;
            if (onlineCheckCrossSubject != null) {
                if (onlineCheckCrossSubject.isShowScience) { // 本班级支持学科
                    scienceLayout.setVisibility(View.VISIBLE);
                } else { // 本班级不支持学科
                    // INVISIBLE keeps the tile's space in the layout. Hiding the tile does not
                    // clear scienceSelected, so a restored science bit stays in the code.
                    scienceLayout.setVisibility(View.INVISIBLE);
                }
            }
        } else if (actionType == 3) {
            OnlineBookInfo onlineBookInfo = (OnlineBookInfo) baseObject;
            // Book info is only requested after a successful change, so the books are replaced
            // before the change broadcast and the close.
            homeworkService.replaceBooks(onlineBookInfo.bookItems);
            ActionUtils.sendSubjectChange();
            finish();
        } else { // 更改成功
            // The local table is updated before the listener call and the book fetch. The change
            // count is read fresh from the current user and raised by one; a count above 0
            // disables the tiles in onViewCreatedImpl.
            UserTable table = DataBaseManager.getInstance().getTable(UserTable.class);
            table.setSubject(selectedCode + "");
            UserItem userItem = Utils.getCurrentUser();
            table.setModifySubjectTimes(userItem.modifySubjectTimes + 1);

            if (refreshListener != null) {
                refreshListener.onSubjectsRefreshed(selectedCode + "");
            }
            // Starts action 3, which closes the screen whether it succeeds or fails.
            loadData(3, 2);
        }
    }

    /**
     * A failed check leaves the science tile as laid out. A failed book fetch still broadcasts the
     * change and closes the screen, since the subject was already saved. A failed submit only
     * returns to the content, so the user can confirm again.
     */
    @Override
    public void onFail(int actionType, int loadType, BaseObject baseObject) {
        if (actionType == 1) { // 是否支持本班级是否支持学科接口
            showContent();
        }

        if (actionType == 3) {
            showContent();
            ActionUtils.sendSubjectChange();
            finish();
        } else {
            showContent();
        }
    }

    /**
     * Shows the chosen subject names for confirmation; a dialog still on screen is dismissed
     * first, so only one is shown at a time.
     */
    private void showConfirmDialog(String subjects) {
        if (confirmDialog != null && confirmDialog.isShown())
            confirmDialog.dismiss();
        confirmDialog = DialogUtils.showModifySubjectDialog(getActivity(), "确认修改结果", "确定", "取消",
                subjects, "您修改后的任教学科为", "#ffb912", "#737884",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog frameDialog, int type) {
                        frameDialog.dismiss();
                        // Result 0 confirms and starts the submit request through loadDefaultData.
                        // Any other result resets selectedCode to 0 without touching the tiles or
                        // the button, and the next click rebuilds it.
                        if (type == 0) {
                            loadDefaultData(2);
                        } else {
                            selectedCode = 0;
                        }
                    }
                });
        confirmDialog.show(ModifySubjectsFragment.this);
    }

    /**
     * Callback for the caller of this screen; it receives the new code string after the server
     * accepted the change and the local table was updated.
     */
    public interface RefreshSubjectListener {
        void onSubjectsRefreshed(String subjects);
    }

    /**
     * Null unless set; the success path checks for null before calling it.
     */
    private RefreshSubjectListener refreshListener = null;

    public void setRefreshListener(RefreshSubjectListener refreshListener) {
        this.refreshListener = refreshListener;
    }
}
