/*
 * A chainable check: each one tests its data and can hand over the next check.
 */
package mk.app.service.pic;

/**
 * 註冊用檢查事件
 */
public interface ValidationCheck
{
    boolean checkData();

    ValidationCheck getNextCheck();
}
