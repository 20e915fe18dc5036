/*
 * Wraps the generated SOAP stub for the account service behind the same interface, obtaining the
 * stub from AppUserSoapBindingImplServiceLocator and keeping the endpoint field and the stub's
 * endpoint address property in step. Each of the three service calls first retries stub creation
 * if an earlier attempt left it null, then forwards the request unchanged and returns the stub's
 * response.
 */
package com.talletia.ommpwebservice.client;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

/**
 * AppUserService soap绑定接口代理实现类
 */
public class AppUserSoapBindingImplProxy implements AppUserSoapBindingImpl {
	/**
	 * 终端地址
	 */
	private String endpoint = null;

	/**
	 * AppUserSoapBindingImpl
	 */
	private AppUserSoapBindingImpl appUserSoapBindingImpl = null;

	/**
	 * 构造函数
	 */
	public AppUserSoapBindingImplProxy() {
		// With no endpoint given, initialisation copies the locator's default address into
		// endpoint.
		_initAppUserSoapBindingImplProxy();
	}

	/**
	 * 构造函数
	 * @param theEndpoint theEndpoint
	 */
	public AppUserSoapBindingImplProxy(String theEndpoint) {
		endpoint = theEndpoint;
		// The endpoint is stored before initialisation so that the non-null branch pushes it onto
		// the stub instead of reading the default.
		_initAppUserSoapBindingImplProxy();
	}

	/**
	 * _initAppUserSoapBindingImplProxy
	 */
	private void _initAppUserSoapBindingImplProxy() {
		try {
			// A ServiceException from the locator is swallowed below and leaves the stub null, so
			// later calls to the getter or a service method try again.
			appUserSoapBindingImpl = (new AppUserSoapBindingImplServiceLocator()).getAppUserService();
			
			if (appUserSoapBindingImpl != null) {
				if (endpoint != null) {
					((Stub)appUserSoapBindingImpl)._setProperty("javax.xml.rpc.service.endpoint.address", endpoint);
				} else {
					// Reading the default back lets getEndpoint report the address the stub
					// actually uses.
					endpoint = (String) ((Stub)appUserSoapBindingImpl)._getProperty("javax.xml.rpc.service.endpoint.address");
				}
			}
			
		} catch (ServiceException serviceException) {
		}
	}

	/**
	 * getEndpoint
	 * @return java.lang.String
	 */
	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * setEndpoint
	 * @param theEndpoint theEndpoint
	 */
	public void setEndpoint(String theEndpoint) {
		endpoint = theEndpoint;
		
		// If the stub does not exist yet, the stored endpoint is still applied later, because
		// initialisation then takes its set-address branch.
		if (appUserSoapBindingImpl != null) {
			((Stub)appUserSoapBindingImpl)._setProperty("javax.xml.rpc.service.endpoint.address", endpoint);
		}
		
	}

	/**
	 * AppUserSoapBindingImpl
	 * @return com.talletia.ommpwebservice.client.AppUserSoapBindingImpl
	 */
	public AppUserSoapBindingImpl getAppUserSoapBindingImpl() {
		if (appUserSoapBindingImpl == null) {
			_initAppUserSoapBindingImplProxy();
		}
		return appUserSoapBindingImpl;
	}

	/**
	 * 增加普通账号或者管理员账号
	 * @param addAppUserReq 接口参数
	 * @return 增加账号的响应
	 * @throws RemoteException RemoteException
	 */
	@Override
	public AddAppUserRsp addAppUser(AddAppUserReq addAppUserReq) throws RemoteException {
		if (appUserSoapBindingImpl == null) {
			_initAppUserSoapBindingImplProxy();
		}
		return appUserSoapBindingImpl.addAppUser(addAppUserReq);
	}

	/**
	 * 删除普通账号或者管理员账号
	 * @param deleteAppUserReq 接口删除的用户名
	 * @return 删除账号的响应
	 * @throws RemoteException RemoteException
	 */
	@Override
	public DeleteAppUserRsp deleteAppUser(DeleteAppUserReq deleteAppUserReq) throws RemoteException {
		if (appUserSoapBindingImpl == null) {
			_initAppUserSoapBindingImplProxy();
		}
		return appUserSoapBindingImpl.deleteAppUser(deleteAppUserReq);
	}

	/**
	 * 修改普通账号或者管理员账号
	 * @param updateAppUserReq 接口更新的用户信息
	 * @return 修改账号的响应
	 * @throws RemoteException RemoteException
	 */
	@Override
	public UpdateAppUserRsp updateAppUser(UpdateAppUserReq updateAppUserReq) throws RemoteException {
		if (appUserSoapBindingImpl == null) {
			_initAppUserSoapBindingImplProxy();
		}
		return appUserSoapBindingImpl.updateAppUser(updateAppUserReq);
	}

}
