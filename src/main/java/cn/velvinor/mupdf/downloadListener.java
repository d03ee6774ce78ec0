/*
 * Callback through which the PDF library download reports its outcome.
 */
package cn.velvinor.mupdf;

public interface downloadListener {
    /**
     * @param result 1 when the PDF library is in place, 0 when its download failed
     */
    void result(int result);
}
