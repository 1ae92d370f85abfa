/*
 * Declares the answer-card service: read and write access to the current card index, state, limit
 * and mode, several card and coin counts, a token, activity-dialog redirect data, and clearing or
 * refreshing the card info. Callers can reach a CardServiceObserver through either getCardObserver
 * or getObserver.
 */
package com.cyvorio.rc.commons.services;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.rc.commons.services.card.CardServiceObserver;

/**
 * 答题卡服务
 */
public interface CardService extends BaseService {

    /**
     * Index and state are getter/setter pairs; getCardTotal and getCardToken have no setter
     * here.
     */
    int getCardIndex();

    void setCardIndex(int index);

    int getCardState();

    void setCardState(int state);

    void clearCards();

    void setCardLimit(int limit);

    CardServiceObserver getCardObserver();

    void setCardMode(int mode);

    int getCardTotal();

    String getCardToken();

    void setPowerCard(int powerCard);

    int getPowerCard();

    void setCartoonCard(int cartoonCard);

    void setCoinCount(int count);

    void setStudyCard(int value);

    int getStudyCard();

    void setStudyCardGiven(int value);

    int getStudyCardGiven();

    int getActivityDialogRedirectType();

    String getActivityDialogH5Redirect();

    void refreshCardInfo();

    CardServiceObserver getObserver();
}
