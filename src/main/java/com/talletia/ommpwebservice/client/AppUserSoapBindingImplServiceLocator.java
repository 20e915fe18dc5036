/*
 * Hands out AppUserService stubs: the no-argument getAppUserService parses the fixed default
 * address and delegates to the URL overload, which builds an AppUserSoapBindingStub bound to this
 * locator as its Service.
 */
package com.talletia.ommpwebservice.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

/**
 * AppUserService 服务定位器（Axis 1.4 客户端）
 */
public class AppUserSoapBindingImplServiceLocator extends org.apache.axis.client.Service
		implements AppUserSoapBindingImplService {
	private static final long serialVersionUID = 1L;

	/**
	 * AppUserService 默认地址
	 */
	private String appUserServiceAddress = "http://127.0.0.1:18089/services/AppUserService";

	/**
	 * getAppUserServiceAddress
	 * @return java.lang.String
	 */
	@Override
	public String getAppUserServiceAddress() {
		return appUserServiceAddress;
	}

	/**
	 * getAppUserService
	 * @return com.talletia.ommpwebservice.client.AppUserSoapBindingImpl
	 * @throws ServiceException ServiceException
	 */
	@Override
	public AppUserSoapBindingImpl getAppUserService() throws ServiceException {
		URL endpoint;
		try {
			endpoint = new URL(appUserServiceAddress);
		} catch (MalformedURLException e) {
			// A malformed address surfaces as ServiceException, the only checked exception both
			// overloads declare.
			throw new ServiceException(e);
		}
		return getAppUserService(endpoint);
	}

	/**
	 * getAppUserService
	 * @param endpointAddress 终端地址
	 * @return com.talletia.ommpwebservice.client.AppUserSoapBindingImpl
	 * @throws ServiceException ServiceException
	 */
	@Override
	public AppUserSoapBindingImpl getAppUserService(URL endpointAddress) throws ServiceException {
		// Passing this makes the stub create its Calls from this Service instead of from a fresh
		// one.
		AppUserSoapBindingStub stub = new AppUserSoapBindingStub(endpointAddress, this);
		// The port name is stored on the stub and copied onto each Call that its createCall
		// builds.
		stub.setPortName("AppUserService");
		return stub;
	}
}
