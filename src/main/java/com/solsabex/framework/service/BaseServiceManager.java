/*
 * Keeps every framework service in one map under a string tag. registerServices creates and
 * registers the built-in services, and callers later look them up by tag through getService, which
 * returns null for an unknown tag. addService keeps the first object registered under a key, so a
 * later call with the same key is ignored until removeService frees that key.
 */
package com.solsabex.framework.service;

import com.solsabex.framework.service.action.ActionServiceImpl;
import com.solsabex.framework.service.action.IOHandlerServiceImpl;
import com.solsabex.framework.service.audio.PlayerBusServiceImpl;
import com.solsabex.framework.service.bus.BusService;
import com.solsabex.framework.service.bus.BusServiceImpl;
import com.solsabex.framework.service.event.EventChainServiceImpl;
import com.solsabex.framework.service.navigate.impl.SceneManageImpl;
import com.solsabex.framework.service.network.NetworkObserverImpl;
import com.solsabex.framework.service.web.WebEventServiceImpl;
import com.solsabex.framework.utils.BaseApp;

import java.util.HashMap;

/**
 *
 * 服务管理类，使用HashMap持有所有的服务
 */

public class BaseServiceManager implements IServiceManager {

    private HashMap<String, Object> services = new HashMap<String, Object>();
    
    public void registerServices(){
    	// 网络状态监控
    	addService("networkobserver_srv", new NetworkObserverImpl());

		//消息总线与播放器总线
		BusService busService = new BusServiceImpl(BaseApp.getAppContext());
		addService("service_bus", busService);
		PlayerBusServiceImpl playerService = new PlayerBusServiceImpl(BaseApp.getAppContext());
		addService("player_bus", playerService);
		// The message bus is linked to the player bus only after both exist, so the bus can reach
		// the player service.
		busService.setPlayerBus(playerService);

		//事件处理链服务
		addService("svs_event_chain", new EventChainServiceImpl());

		//IO处理线程
		addService("srv_io_handler", new IOHandlerServiceImpl("srv_io_handler"));
		// A second IOHandlerServiceImpl gives network work its own thread, separate from
		// srv_io_handler.
		addService("srv_io_handler_network", new IOHandlerServiceImpl("srv_io_handler_network"));
		
		//场景管理
		addService("srv_scene_manager", new SceneManageImpl());
		
		// Web事件服务
		addService("web_event_srv", new WebEventServiceImpl());
		
		// Action事件分发
		addService("action_event_srv", new ActionServiceImpl(BaseApp.getAppContext()));
    }

    @Override
    public Object getService(String tag){
    	return services.get(tag);
    }
    
    @Override
    public void release(){
    }
    
    @Override
    public void addService(String key, Object service){
    	// A duplicate key is ignored and does not replace the service already stored.
    	if(services.containsKey(key)){
    		return;
    	}
    	
    	services.put(key, service);
    }
    
    public void removeService(String key){
    	services.remove(key);
    }
}
