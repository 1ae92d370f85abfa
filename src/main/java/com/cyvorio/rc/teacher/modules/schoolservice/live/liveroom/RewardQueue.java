/*
 * Queues reward notices and hands them to a listener one at a time. enqueue notifies the listener
 * at once when the list was empty, and dequeue drops the head and passes on the next one.
 * setListener must be called before the first enqueue or dequeue that reaches the listener,
 * because the listener is used without a null check.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RewardQueue {
    private RewardQueueListener listener;
    private List<Reward> rewards = Collections.synchronizedList(new ArrayList<Reward>());

    public synchronized void enqueue(Reward reward){
        rewards.add(reward);
        // A size of 1 means the list was empty before this add, so the reward goes to the listener
        // at once and stays at the head until dequeue.
        if (rewards.size() == 1){
            listener.onReward(reward);
        }else{
            // When entries are already waiting, the reward is appended once more, so it takes up
            // two slots in the list.
            rewards.add(reward);
        }
    }

    /**
     * Example: with the list [A, B, B], A is removed, B is handed to the listener, and the first B
     * is removed, leaving [B].
     */
    public synchronized void dequeue(){
        if (rewards.size() > 0){
            rewards.remove(0);
        }
        if (rewards.size() > 0){
            Reward reward = rewards.get(0);
            listener.onReward(reward);
            rewards.remove(reward);
        }
    }

    public void setListener(RewardQueueListener listener) {
        this.listener = listener;
    }


    public  interface RewardQueueListener{
        void onReward(Reward reward);
    }

    /**
     * Plain holder for one reward's title, content and icon URL.
     */
    public static class Reward{
        public String title;
        public String content;
        public String iconUrl;

        public Reward(String title, String content, String iconUrl) {
            this.title = title;
            this.content = content;
            this.iconUrl = iconUrl;
        }
    }
}
