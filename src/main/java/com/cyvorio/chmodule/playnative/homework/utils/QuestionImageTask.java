/*
 * Background thread that collects image URLs embedded in question texts and answers, then fetches
 * each through ImageFetcher. run gathers each question's text and each right answer's key and
 * text, collectImageUrls merges the URLs parsed from each into a HashSet so a URL is fetched once,
 * and the loop fetches them one per second until cancel() clears the running flag.
 */
package com.cyvorio.chmodule.playnative.homework.utils;

import android.graphics.Bitmap;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionImageTask extends Thread{
	
	private List<QuestionInfo> questions;

	/**
	 * Volatile so a cancel() call from another thread is seen by the loop in run.
	 */
	private volatile boolean running = true;
	
	public QuestionImageTask(List<QuestionInfo> questions){
		this.questions = questions;
	}
	
	public void cancel(){
		running = false;
	}
	
	@Override
	public void run() {
		super.run();
		
		if(questions == null){
			return;
		}
		
		List<String> urlTexts = new ArrayList<String>();
		for(int i = 0; i < questions.size(); i ++){
			QuestionInfo questionInfo = questions.get(i);
			if(questionInfo.question != null){
				urlTexts.add(questionInfo.question);
			}
			
			if(questionInfo.rightAnswers != null){
				for(int j = 0; j < questionInfo.rightAnswers.size(); j ++){
					AnswerInfo answerInfo = questionInfo.rightAnswers.get(j);
					if(answerInfo.answerKey != null){
						urlTexts.add(answerInfo.answerKey);
					}
					if(answerInfo.answerText != null){
						urlTexts.add(answerInfo.answerText);
					}
				}
			}
		}
		
		Set<String> urls = collectImageUrls(urlTexts);
		String url;
		for(Iterator<String> iter = urls.iterator(); iter.hasNext(); ){
			// The flag is checked only before each wait, so a fetch already under way completes
			// after cancel.
			if(!running){
				break;
			}
			try {
				// An interrupt only cuts the wait short and is printed; the next URL is still
				// fetched.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			url = iter.next();
			LogUtil.e("QuestionImageTask", "start load image url: " + url);
			Bitmap bitmap = ImageFetcher.getInstance().getBitmap(url);
			LogUtil.e("QuestionImageTask", "load url: " + url + ", isSuccess: " + (bitmap != null));
		}
	}

	private Set<String> collectImageUrls(List<String> texts){
		if(texts == null){
			return null;
		}
		
		Set<String> result = new HashSet<String>();
		for(int i = 0; i < texts.size(); i ++){
			String text = texts.get(i);
			result.addAll(parseImageUrls(text));
		}
		
		return result;
	}
	
	private List<String> parseImageUrls(String text){
		// Tags look like #{...}#; the inner text is wrapped in braces and parsed as JSON, e.g.
		// #{"type":"img","src":"a.png"}# yields a.png. The non-greedy match ends at the first }#,
		// and tags that fail to parse are skipped.
		Pattern p = Pattern.compile("#\\{(.*?)\\}#");
	    Matcher m = p.matcher(text);
	    
	    List<String> urls = new ArrayList<String>();
	    
	    String tag, type, url;
	    JSONObject jsonObject;
	    while(m.find()){
	    	tag = m.group(1);
	    	try {
				jsonObject = new JSONObject("{" + tag + "}");
				type = jsonObject.optString("type");
				
				if("img".equals(type)){
					url = jsonObject.optString("src");
					urls.add(url);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	    
	    return urls;
	}

}
