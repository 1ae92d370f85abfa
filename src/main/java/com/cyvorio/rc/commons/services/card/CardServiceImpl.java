/*
 * Keeps card counts, the coin count and card settings in AppPreferences under fixed keys, so
 * values survive restarts and the count and setting getters read storage directly. Study-card
 * setters notify the shared CardServiceObserver, which getObserver and getCardObserver both
 * return. refreshCardInfo fetches counts from the server on a new thread and hands them through
 * UiThreadHandler to applyCardInfo, which writes them and notifies listeners.
 */
package com.cyvorio.rc.commons.services.card;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.CardService;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

public class CardServiceImpl implements CardService {

    private CardServiceObserver observer = new CardServiceObserver();

    @Override
    public void setPowerCard(int powerCard){
        // Writes powerCard while re-saving the currently stored newPowerCard, because
        // saveCardCounts always writes both keys.
        saveCardCounts(powerCard, getNewPowerCard());
    }

    public void saveCardCounts(int powerCard, int newPowerCard) {
        AppPreferences.setValue("powerCard", powerCard);
        AppPreferences.setValue("newPowerCard", newPowerCard);
    }

    @Override
    public void setCartoonCard(int cartoonCard) {
        AppPreferences.setValue("cartoonCard", cartoonCard);
    }

    @Override
    public void setCoinCount(int count) {
        AppPreferences.setValue("coinCnt", count);
    }

    @Override
    public int getPowerCard() {
        //值也可能以字符串保存
        int count = 0;
        // getInt throws ClassCastException when the key holds a string, in which case the string
        // is read and parsed instead.
        try {
            count = AppPreferences.getInt("powerCard", 0);
        } catch (ClassCastException e) {
            count = MathUtils.parseInt(AppPreferences.getString("powerCard", null));
        }

        return count;
    }

    public int getNewPowerCard() {
        //值也可能以字符串保存
        int count = 0;
        // Same string fallback as getPowerCard, applied to the newPowerCard key.
        try {
            count = AppPreferences.getInt("newPowerCard", 0);
        } catch (ClassCastException e) {
            count = MathUtils.parseInt(AppPreferences.getString("newPowerCard", null));
        }

        return count;
    }

    @Override
    public void setStudyCard(int value) {
        AppPreferences.setValue("studyCard", value);
        // Every study-card write notifies listeners immediately, before any other related key
        // changes.
        observer.notifyCardInfoUpdated();
    }

    @Override
    public int getStudyCard() {
        return AppPreferences.getInt("studyCard", 0);
    }

    @Override
    public void setStudyCardGiven(int value) {
        AppPreferences.setValue("studyCardGiven", value);
        observer.notifyCardInfoUpdated();
    }

    @Override
    public int getStudyCardGiven() {
        return AppPreferences.getInt("studyCardGiven", 0);
    }

    public void setStudyCardBuy(int value){
        AppPreferences.setValue("studyCardBuy", value);
        observer.notifyCardInfoUpdated();
    }

    /**
     * Writes given, total and bought counts in that order; each setter notifies and one more
     * notification follows, so listeners receive four onCardInfoUpdated calls per apply and see
     * partly written states in between.
     */
    public void applyCardInfo(CardInfo info){
        setStudyCardGiven(info.cardGiveNum);
        setStudyCard(info.studyCards);
        setStudyCardBuy(info.cardBuyNum);

        observer.notifyCardInfoUpdated();
    }

    @Override
    public int getActivityDialogRedirectType() {
        return AppPreferences.getInt("activity_dialog_redirect_type", 0);
    }

    @Override
    public String getActivityDialogH5Redirect() {
        return AppPreferences.getString("activity_dialog_h5_edirect", null);
    }

    @Override
    public void refreshCardInfo() {
        // Each call starts its own thread for the blocking GET; the result is applied through
        // UiThreadHandler rather than on this thread.
        new Thread(){
            @Override
            public void run() {
                try {
                    String url = CommonOnlineServices.getNoviceGiftPacksUrl(1);
                    CardInfo info = new DataAcquirer<CardInfo>().get(url, new CardInfo());
                    // A null result or any exception leaves the stored counts untouched;
                    // exceptions are only printed.
                    if(info != null){
                        UiThreadHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                applyCardInfo(info);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public CardServiceObserver getObserver() {
        return observer;
    }

    @Override
    public int getCardIndex() {
        return AppPreferences.getInt("cardIndex", 0);
    }

    @Override
    public void setCardIndex(int index) {
        AppPreferences.setValue("cardIndex", index);
    }

    @Override
    public int getCardState() {
        return AppPreferences.getInt("cardState", 0);
    }

    @Override
    public void setCardState(int state) {
        AppPreferences.setValue("cardState", state);
    }

    @Override
    public void clearCards() {
        // Zeroes the power, new power and cartoon counts; study cards and other settings keep
        // their stored values.
        saveCardCounts(0, 0);
        setCartoonCard(0);
    }

    @Override
    public void setCardLimit(int limit) {
        AppPreferences.setValue("cardLimit", limit);
    }

    /**
     * Returns the same instance as getObserver.
     */
    @Override
    public CardServiceObserver getCardObserver() {
        return observer;
    }

    @Override
    public void setCardMode(int mode) {
        AppPreferences.setValue("cardMode", mode);
    }

    @Override
    public int getCardTotal() {
        // The total covers power and cartoon cards only; for example, 3 power plus 2 cartoon gives
        // 5.
        return getPowerCard() + getCartoonCard();
    }

    public int getCartoonCard() {
        return AppPreferences.getInt("cartoonCard", 0);
    }

    @Override
    public String getCardToken() {
        return AppPreferences.getString("cardToken", null);
    }

    @Override
    public void releaseAll() {
    }

}
