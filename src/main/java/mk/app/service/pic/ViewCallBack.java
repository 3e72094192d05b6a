/*
 * Notified when the view at a given index is created or destroyed.
 */
package mk.app.service.pic;

/** 永遠被動接受通知 */
public interface ViewCallBack
{
    void onViewDestroy(int index);
    void onViewCreate(int index);
}
