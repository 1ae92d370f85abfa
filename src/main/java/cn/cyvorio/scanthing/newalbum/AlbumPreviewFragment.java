/*
 * A full-screen pager over a list of PhotoInfos, passed in the arguments bundle with the item to
 * open first, where the user toggles the current page into the shared SelectedItemCollection. The
 * check view follows numbered rules up to SelectionSpec.maxSelectable when that value is above 1,
 * and single-pick rules otherwise; updateState keeps the apply button and the count text in step.
 * onPageSelected refreshes the check view whenever the page changes. Apply and back report to
 * OnCompleteListener and then close the fragment.
 */
package cn.cyvorio.scanthing.newalbum;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.newalbum.adapter.PreviewPagerAdapter;
import cn.cyvorio.scanthing.newalbum.beans.PhotoInfos;
import cn.cyvorio.scanthing.widget.CheckView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.utils.ToastUtils;

import java.util.ArrayList;

public class AlbumPreviewFragment extends BaseUIFragment<BaseUIFragmentHelper> implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    public static final String EXTRA_ALBUM_MEDIA = "extra_album_media";
    public static final String EXTRA_ITEM = "extra_item";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String TYPE_EXTRA_SELECTED = "extra_type_selected";
    public static final String TYPE_EXTRA_DISPLAY = "preview_type_media";
    protected ViewPager pager;
    protected PreviewPagerAdapter pagerAdapter;
    protected TextView applyButton;
    protected TextView indexText;
    protected CheckView checkView;
    /**
     * This stays -1 until the initial page is placed, which tells onPageSelected to skip its
     * refresh.
     */
    protected int currentPosition = -1;
    private SelectedItemCollection selectedItems;
    private SelectionSpec selectionSpec;
    protected SelectionSpec spec;
    private ArrayList<PhotoInfos> items;
    private PhotoInfos initialItem;
    private String type;
    private boolean totalLimited = false;
    private boolean uploadSingle = false;
    private OnCompleteListener completeListener;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        selectedItems = SelectedItemCollection.getInstance();
        if (getArguments() != null) {
            // This is an unchecked cast; the bundle must hold an ArrayList of PhotoInfos under
            // EXTRA_ALBUM_MEDIA.
            items = (ArrayList<PhotoInfos>) getArguments().getSerializable(EXTRA_ALBUM_MEDIA);
            initialItem = (PhotoInfos) getArguments().getSerializable(EXTRA_ITEM);
            type = getArguments().getString(EXTRA_TYPE);
        }
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_album_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        spec = SelectionSpec.getInstance();
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        applyButton = (TextView) view.findViewById(R.id.button_apply);
        applyButton.setOnClickListener(this);
        indexText = (TextView) view.findViewById(R.id.tv_index);
        // updateState needs applyButton and indexText, so it runs only after both are assigned.
        updateState();
        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new PreviewPagerAdapter(getContext(), items);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // indexOf uses PhotoInfos.equals; if the item is not found, the pager stays on page 0 and
        // currentPosition stays -1.
        int index = items.indexOf(initialItem);
        if (index > -1) {
            // setCurrentItem can fire onPageSelected while currentPosition is still -1, so that
            // callback leaves checkView alone, since it is not yet assigned here; the initial
            // check state is set at the end of this method.
            pager.setCurrentItem(index, false);
            currentPosition = index;
        }

        selectionSpec = SelectionSpec.getInstance();
        checkView = (CheckView) view.findViewById(R.id.check_view);
        checkView.setCountable(spec.countable);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoInfos item = items.get(pager.getCurrentItem());
                if (selectionSpec.maxSelectable > 1) {
                    // A tap is allowed if it deselects an item that is already picked, or if the
                    // count is below the limit; otherwise it shows a toast and returns without
                    // calling updateState.
                    if (selectedItems.isSelected(item) || selectedItems.getCount() != selectionSpec.maxSelectable) {
                        // Integer.MIN_VALUE is checkedNumOf's marker for an item that is not
                        // selected.
                        if (selectedItems.checkedNumOf(item) == Integer.MIN_VALUE) {
                            selectedItems.add(item);
                            // The number shown is the item's 1-based place in selection order;
                            // with A and B picked, B shows 2.
                            checkView.setCheckedNum(selectedItems.checkedNumOf(item));
                        } else {
                            selectedItems.remove(item);
                            checkView.setCheckedNum(Integer.MIN_VALUE);
                        }
                    } else {
                        if (totalLimited) {
                            ToastUtils.showShortToast(getContext(), "图片总数不能超过9张");
                        } else {
                            ToastUtils.showShortToast(getContext(), "多张模式最多选择" + selectionSpec.maxSelectable + "张");
                        }
                        return;
                    }
                } else {
                    // In single mode an empty selection takes the item; after that, only the same
                    // item can be unchecked, and any other item only shows a message.
                    if (selectedItems.isEmpty()) {
                        selectedItems.add(item);
                        checkView.setChecked(true);
                    } else {
                        if (selectedItems.checkedNumOf(item) == Integer.MIN_VALUE) {
                            if (totalLimited) {
                                if (uploadSingle) {
                                    ToastUtils.showShortToast(getContext(), "图片总数不能超过9张");
                                } else {
                                    ToastUtils.showShortToast(getContext(), "当前仅支持上传一张");
                                }
                            } else {
                                ToastUtils.showShortToast(getContext(), "单张模式只能选择一张");
                            }
                        } else {
                            selectedItems.remove(item);
                            checkView.setChecked(false);
                        }
                    }
                }
                updateState();
            }
        });
        // This sets the check view for the opening item, because the page callback skipped it.
        if (spec.countable) {
            checkView.setCheckedNum(selectedItems.checkedNumOf(initialItem));
        } else {
            checkView.setChecked(selectedItems.isSelected(initialItem));
        }
    }

    protected void updateState() {
        applyButton.setEnabled(!selectedItems.isEmpty());
        // Shows the selected count over the limit, for example 1/2.
        indexText.setText(selectedItems.getCount() + "/" + spec.maxSelectable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_apply) {
            if (completeListener != null) {
                // onApply comes before onFinished; in AlbumFragment, onApply already closes the
                // grid.
                completeListener.onApply();
                completeListener.onFinished();
            }
            finish();
        } else if (v.getId() == R.id.iv_back) {
            if (completeListener != null) {
                completeListener.onBack();
            }
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (currentPosition != -1 && currentPosition != position) {
            PhotoInfos item = items.get(position);
            if (spec.countable) {
                int checkedNum = selectedItems.checkedNumOf(item);
                checkView.setCheckedNum(checkedNum);
                // A positive number means the item is already picked, so it stays toggleable; an
                // unpicked item is disabled once isFull reports the limit reached.
                if (checkedNum > 0) {
                    checkView.setEnabled(true);
                } else {
                    checkView.setEnabled(!selectedItems.isFull());
                }
            } else {
                boolean checked = selectedItems.isSelected(item);
                checkView.setChecked(checked);
                if (checked) {
                    checkView.setEnabled(true);
                } else {
                    checkView.setEnabled(!selectedItems.isFull());
                }
            }
        }
        currentPosition = position;
    }

    public void setTotalLimited() {
        this.totalLimited = true;
    }

    public void setUploadSingle() {
        this.uploadSingle = true;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    /**
     * onApply and onFinished fire together from apply, and onBack fires from the back button.
     */
    public interface OnCompleteListener {
        void onApply();

        void onFinished();

        void onBack();
    }
}
