/*
 * Holds action name strings as public static fields for the app to share; all but friendAction
 * carry the com.cyvorio.rc.action_ prefix.
 */
package com.cyvorio.rc.commons.xutils;

/**
 * 自定义action
 */
public class ActionUtils {

    /**
     * The fields are static but not final, so a reassignment anywhere changes the value every
     * reader sees.
     */
    public static String friendAction = "friend_action";

    public static String rankBackgroundChangeAction = "com.cyvorio.rc.action_rank_background_change";

    public static String rankBackgroundUnlockAction = "com.cyvorio.rc.action_rank_background_unlock";

    public static String studyCardEnoughAction = "com.cyvorio.rc.action_study_card_enough";

    public static String studyCardNotEnoughAction = "com.cyvorio.rc.action_study_card_not_enough";

    public static String studyCardToExchangeAction = "com.cyvorio.rc.action_study_card_to_exchange";

    public static String payFailAction = "com.cyvorio.rc.action_pay_fail";

}
