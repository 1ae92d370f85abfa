/*
 * Builds one row per reading homework item, with a cover image, title, difficulty, reading and
 * answer times, a type flag and a nested grid of the item's questions. The grid's column count and
 * spacing are recomputed from the screen width and dimension resources on every bind. Its adapter
 * depends on mode: mode 1 uses QuestionStatisticsGridAdapter and any other value uses
 * QuestionStatusGridAdapter, both fed with item.questions. A tap on a grid cell reaches
 * OnGridItemClickListener with both the row position and the cell index, and the last row hides
 * its divider.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ReadingHomeworkOverviewData;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class ReadingOverviewListAdapter extends SingleTypeAdapter<ReadingHomeworkOverviewData> {
    private final Context context;
    /**
     * Fixed at construction; besides choosing the grid adapter, mode 1 adds the "平均" prefix to
     * both time labels.
     */
    private int mode;
    /**
     * Null until setOnGridItemClickListener is called; grid taps are ignored while it is null.
     */
    private OnGridItemClickListener itemClickListener;

    public ReadingOverviewListAdapter(Context context, int mode) {
        super(context);
        this.context = context;
        this.mode = mode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_question_reading_statistics_item, null);
            holder = new ViewHolder();
            holder.questionGrid = (AccuracGridView) convertView.findViewById(R.id.question_grid);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.difficultyText = (TextView) convertView.findViewById(R.id.tv_difficulty);
            holder.readingTimeText = (TextView) convertView.findViewById(R.id.tv_average_reading_time);
            holder.answerTimeText = (TextView) convertView.findViewById(R.id.tv_average_answer_time);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.flagIcon = (ImageView) convertView.findViewById(R.id.iv_flag);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReadingHomeworkOverviewData item = getItem(position);
        // Column count is the usable width divided by one cell plus one gap, truncated: with width
        // 1080, padding 40, spacing 20 and cell width 180, (1080 - 40) / 200 = 5.2 gives 5
        // columns.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float gridPadding = context.getResources().getDimension(R.dimen.circle_progress_grid_padding);
        float gridSpacing = context.getResources().getDimension(R.dimen.circle_progress_grid_spacing);
        float progressWidth = context.getResources().getDimension(R.dimen.circle_progress_width);
        //计算每一页显示的列数
        int numColumns = (int)((screenWidth - gridPadding) / (gridSpacing + progressWidth));

        holder.questionGrid.setNumColumns(numColumns);
        //计算每列间隔

        int gridHorizontalSpacing = (int) ((screenWidth - gridPadding - gridPadding - progressWidth * numColumns) / (numColumns - 1));
        // The spacing above spreads the width left after both paddings and all cells over the gaps
        // between columns; with the same numbers, (1080 - 40 - 40 - 180 * 5) / (5 - 1) = 25.
        holder.questionGrid.setHorizontalSpacing(gridHorizontalSpacing);
        // A new inner adapter is built on every bind, so a recycled row never shows the questions
        // of the item it held before.
        if (mode == 1){
            QuestionStatisticsGridAdapter questionStatisticsGridAdapter = new QuestionStatisticsGridAdapter(context);
            questionStatisticsGridAdapter.setItems(item.questions);
            holder.questionGrid.setAdapter(questionStatisticsGridAdapter);
        }else {
            QuestionStatusGridAdapter questionAdapter = new QuestionStatusGridAdapter(context);
            questionAdapter.setItems(item.questions);
            holder.questionGrid.setAdapter(questionAdapter);
        }

        // The listener is replaced on each bind and captures this row's final position; which is
        // the index of the tapped cell inside the grid.
        holder.questionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                if (itemClickListener != null){
                    itemClickListener.onGridItemClick(position, which);
                }
            }
        });
        // The title is wrapped in 《》 unless it already both starts and ends with them: "Ab"
        // becomes "《Ab》", while "《Ab》" is shown as is.
        if (item.title.endsWith("》") && item.title.startsWith("《")){
            holder.titleText.setText(item.title);
        }else{
            holder.titleText.setText("《" + item.title + "》");
        }
        // When difficulty is empty but level is not, difficulty is derived and written back into
        // the item, so level "3" yields "3L" and later binds find it already set.
        if (TextUtils.isEmpty(item.difficulty) && !TextUtils.isEmpty(item.level)){
            item.difficulty = item.level + "L";
        }
        // Type 4 shows its own difficultyDesc text; every other type shows the combined-difficulty
        // label built from difficulty.
        if (item.readingType == 4){
            holder.difficultyText.setText(item.difficultyDesc);
        }else{
            holder.difficultyText.setText("综合难度：" + item.difficulty);
        }
        holder.answerTimeText.setText((mode == 1 ? "平均" : "") + "答题时间：" + DateUtils.formatDuration(item.answerTime));
        holder.readingTimeText.setText((mode == 1 ? "平均" : "") + "阅读时间：" + DateUtils.formatDuration(item.readingTime));
        ImageUtil.displayRoundedImage(item.imageUrl, 5, holder.coverImage, R.drawable.default_image_for_reading_book);
        // Types 1 to 4 each map to a flag drawable; any other readingType leaves resId at 0.
        int resId = 0;
        switch (item.readingType){
            case 1:
                resId = R.drawable.reading_statistics_flag_synchro;
                break;
            case 2:
                resId = R.drawable.reading_statistics_flag_out_of_class;
                break;
            case 3:
                resId = R.drawable.reading_statistics_flag_selection;
                break;
            case 4:
                resId = R.drawable.reading_statistics_flag_poetry;
                break;
        }
        holder.flagIcon.setImageResource(resId);
        // The divider is set both ways because rows are recycled; only the last item hides it.
        if (position == getItems().size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener){
        itemClickListener = listener;
    }

    class ViewHolder {
        public AccuracGridView questionGrid;
        public View divider;
        public TextView titleText;
        public TextView difficultyText;
        public TextView answerTimeText;
        public TextView readingTimeText;
        public ImageView coverImage;
        public ImageView flagIcon;
    }

    /**
     * selectedIndex is the row position in this list and which is the cell index inside that row's
     * question grid.
     */
    public interface OnGridItemClickListener{
        void onGridItemClick(int selectedIndex, int which);
    }
}
