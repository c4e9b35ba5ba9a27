/*
 * Decides for each file whether a cache cleanup may delete it. The default strategy approves every
 * file. KeepDeleteStrategy refuses any file whose path contains, or is contained in, the directory
 * a subclass returns from keepDirectory().
 */
package com.nortetia.roav.cache.strategy;

import java.io.File;

/**
 * 删除策略
 */
public interface IDeleteStrategy {
    /**
     * keep的文件夹名称
     */
    String KEEP_DIRECTORY_NAME = "preset_forever";

    /**
     * 判断文件file是否需要删除
     * @param file 文件路径
     * @return 返回true，需要删除。返回false，不需要删除
     */
    boolean delete(File file);


    /**
     * 默认策略：所有文件都可以删除
     */
    AllDeleteStrategy STRATEGY_DELETE_DEFAULT = new AllDeleteStrategy();

    /**
     * 所有文件都可以删除的策略
     */
    class AllDeleteStrategy implements IDeleteStrategy {

        @Override
        public boolean delete(File file) {
            return true;
        }
    }

    /**
     * {@link #keepDirectory()}中的文件不删除的策略。
     * 子类通过实现{@link #keepDirectory()}方法指定不删除的文件夹路径
     */
    abstract class KeepDeleteStrategy implements IDeleteStrategy {

        @Override
        public boolean delete(File file) {
            // A file may be deleted only when neither path contains the other. For example, with
            // keep dir /c/keep, both /c/keep/x and /c are kept, while /c/other is deleted.
            return !parentOf(file, keepDirectory());
        }

        /**
         * 如果二个文件的绝对路径有包含关系，返回true
         */
        private boolean parentOf(File file, File keepDir) {
            String path1 = file.getAbsolutePath();
            String path2 = keepDir.getAbsolutePath();
            return isWithin(path1, path2) || isWithin(path2, path1);
        }

        /**
         * 如果child与parent相同或位于parent之下，返回true
         */
        private static boolean isWithin(String child, String parent) {
            if (child.equals(parent)) {
                return true;
            }
            // Appending the separator stops a sibling such as /c/keeper from matching the parent
            // /c/keep through a plain string prefix.
            String prefix = parent.endsWith(File.separator) ? parent : parent + File.separator;
            return child.startsWith(prefix);
        }

        /**
         * 不删除的文件夹
         */
        protected abstract File keepDirectory();

    }
}
