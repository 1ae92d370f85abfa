package com.cyvorio.rc.teacher.modules.services.assign;

import com.cyvorio.rc.teacher.modules.database.bean.BookItem;

import java.util.List;

/**
 * 年级-科目-作业本 等作业备课信息的数据管理
 */
public interface GradeBookService {
    /**
     * 刷新班级和教材信息缓存.
     */
    void refreshBooks();

    /**
     * 获取教材
     * @param subject 科目ID
     */
    BookItem getDefaultBook(String subject);

    /**
     * 获取教材
     * @param bookId 教材id
     */
    BookItem getBookById(String bookId);
    /**
     * 获取教材
     * @param bookCode 教材编码
     */
    public BookItem getBookByCode(String bookCode);

    /**
     * 获取班级教材.
     * 注意:返回的教材对象有可能为空.
     * 如果为空代表没有初始化教材.
     * @param classId 班级id
     * @param subject 科目id
     * @return 教材
     */
    BookItem getBook(String classId, int subject);

    /**
     * 更新教材状态
     * @param student 教材
     * @param status 状态
     */
    void updateBookStatus(BookItem student, int status);

    /**
     * 更新教材名称
     * @param bookId 教材
     * @param title 名称
     */
    void updateBookTitle(BookItem bookId, String title);

    /**
     * 删除教材
     */
    void deleteBook(BookItem board);

    /**
     * 查询教材信息.
     *
     * @param searchKey 查询关键字
     * @return 返回教材列表.
     */
    List<BookItem> queryBooks(String searchKey);


    /**
     * 查询教材信息
     * @param classId 班级id
     * @return 教材
     */
    List<BookItem> getBooksByGrade(String classId);

    /**
     * 保存指定班级所对应的课本信息.
     * @param books 教材信息
     */
    void saveBooks(List<BookItem> books, String msg);

    /**
     * 新增书籍.
     * @param books 新增的教材
     */
    void insertBooks(List<BookItem> books);

    /**
     * 清除所有的书籍信息缓存.
     */
    void clearBookCache();

    /**
     * 设置是否需要同步教材信息到服务器.
     */
    void setSyncEnabled(boolean isSync);

}
