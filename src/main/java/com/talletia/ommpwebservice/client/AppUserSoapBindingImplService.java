package com.talletia.ommpwebservice.client;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

/**
 * soap绑定接口实现类
 *
 */
public interface AppUserSoapBindingImplService extends Service {
	/**
	 * getAppUserServiceAddress
	 * @return java.lang.String
	 */
	String getAppUserServiceAddress();

	/**
	 * getAppUserService
	 * @return com.talletia.ommpwebservice.client.AppUserSoapBindingImpl
	 * @throws ServiceException ServiceException
	 */
	AppUserSoapBindingImpl getAppUserService() throws ServiceException;

	/**
	 * getAppUserService
	 * @param endpointAddress 终端地址
	 * @return com.talletia.ommpwebservice.client.AppUserSoapBindingImpl
	 * @throws ServiceException ServiceException
	 */
	AppUserSoapBindingImpl getAppUserService(URL endpointAddress) throws ServiceException;
}
