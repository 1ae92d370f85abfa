/*
 * Supplies book lists and the selected book to the grade and book picker from two sources: a
 * HomeworkService found through the context's getSystemService, and the local BookTable.
 * getBooksBySubject turns each service book into two entries labelled 上 and 下. getBooksByGrade
 * queries the table by subject and grade, and getSelectedBook asks the service using the term
 * field.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.content.Context;

import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

import java.util.ArrayList;
import java.util.List;

public class GradeProvider implements SelectGradeBookLayout.DataProvider {

    private BookTable bookTable;
    private HomeworkService homeworkService;
    /**
     * Nothing shown here changes it, so getSelectedBook always asks for term 1.
     */
    private int term = 1;


    public GradeProvider(Context context) {
        bookTable = DataBaseManager.getInstance().getTable(BookTable.class);
        // Looked up by a custom service name and cast, so the context must answer that name with a
        // HomeworkService.
        homeworkService = (HomeworkService) context
                .getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public List<BookItem> getBooksBySubject(String subjectType) {
        List<BookItem> books = homeworkService.getBooksByGrade(subjectType);
        List<BookItem> result = new ArrayList<>();
        // A null or empty service list gives an empty list, not null; two books A and B give four
        // entries in the order A上, A下, B上, B下.
        if (books != null && !books.isEmpty()) {
            for (BookItem book : books) {
                // one entry for each half of the school year
                result.add(new BookItem("上", book));
                result.add(new BookItem("下", book));
            }
        }
        return result;
    }

    @Override
    public List<BookItem> getBooksByGrade(String subjectType, String grade, String term) {
        // Subject and grade are bound as selection arguments instead of being joined into the
        // query text.
        return bookTable.query("subject = ? AND grade = ?",
                new String[]{subjectType, grade}, null);
    }

    @Override
    public BookItem getSelectedBook(String subjectType) {
        return homeworkService.getSelectedBook(subjectType, term);
    }
}
