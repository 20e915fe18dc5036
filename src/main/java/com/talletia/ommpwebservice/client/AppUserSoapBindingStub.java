package com.talletia.ommpwebservice.client;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * AppUserService soap绑定的 Axis 1.4 桩（rpc/encoded）
 */
public class AppUserSoapBindingStub extends org.apache.axis.client.Stub implements AppUserSoapBindingImpl {
	/**
	 * AppUserService 命名空间（操作名和 bean 类型都在此命名空间下）
	 */
	public static final String NAMESPACE = "http://ommp.talletia.com/AppUserService";

	/**
	 * 需要 BeanSerializer/BeanDeserializer 的 bean，类型名为 NAMESPACE 下的类名
	 */
	public static final Class<?>[] BEAN_CLASSES = {
		AddAppUserReq.class, AddAppUserRsp.class,
		UpdateAppUserReq.class, UpdateAppUserRsp.class,
		DeleteAppUserReq.class, DeleteAppUserRsp.class };

	/**
	 * 构造函数
	 * @param endpointURL 终端地址
	 * @param service 服务
	 */
	public AppUserSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) {
		// A null service falls back to a bare Axis Service, so the stub can be built without a
		// locator.
		this.service = (service == null) ? new org.apache.axis.client.Service() : service;
		this.cachedEndpoint = endpointURL;
	}

	/**
	 * bean 的 XML 类型名
	 * @param beanClass bean 类
	 * @return QName
	 */
	public static QName xmlType(Class<?> beanClass) {
		// The XML type is the simple class name in NAMESPACE, e.g. AddAppUserReq; renaming a bean
		// class changes the type the service must accept.
		return new QName(NAMESPACE, beanClass.getSimpleName());
	}

	/**
	 * 创建 Call：终端地址、超时、用户名密码、属性和 bean 的类型映射
	 * @return Call
	 * @throws RemoteException RemoteException
	 */
	private Call createCall() throws RemoteException {
		// Fails before building a Call, so no request goes out without a target.
		if (cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Call call;
		try {
			call = _createCall();
		} catch (ServiceException e) {
			throw new AxisFault("Failure trying to get the Call object", e);
		}
		call.setTargetEndpointAddress(cachedEndpoint);
		if (maintainSessionSet) {
			call.setMaintainSession(maintainSession);
		}
		if (cachedUsername != null) {
			call.setUsername(cachedUsername);
		}
		if (cachedPassword != null) {
			call.setPassword(cachedPassword);
		}
		if (cachedTimeout != null) {
			call.setTimeout(cachedTimeout);
		}
		if (cachedPortName != null) {
			call.setPortName(cachedPortName);
		}
		// Only entries whose key and value are both Strings are copied into the Call.
		for (String key : cachedProperties.stringPropertyNames()) {
			call.setProperty(key, cachedProperties.get(key));
		}
		// rpc/encoded needs SOAP 1.1 encoding; without the mappings below Axis cannot write the
		// request beans or read the response beans.
		call.setEncodingStyle(Constants.URI_SOAP11_ENC);
		// A request or response bean missing from BEAN_CLASSES fails at serialization or
		// deserialization time.
		for (Class<?> beanClass : BEAN_CLASSES) {
			QName qname = xmlType(beanClass);
			call.registerTypeMapping(beanClass, qname,
					new BeanSerializerFactory(beanClass, qname),
					new BeanDeserializerFactory(beanClass, qname), false);
		}
		return call;
	}

	/**
	 * 以 bean 为参数调用操作，返回响应 bean
	 * @param operation 操作名
	 * @param request 请求 bean
	 * @param requestClass 请求 bean 类
	 * @param responseClass 响应 bean 类
	 * @return 响应 bean
	 * @throws RemoteException RemoteException
	 */
	private <T> T invoke(String operation, Object request, Class<?> requestClass, Class<T> responseClass)
			throws RemoteException {
		Call call = createCall();
		call.setOperationStyle(Style.RPC);
		call.setOperationUse(Use.ENCODED);
		call.setOperationName(new QName(NAMESPACE, operation));
		// The parameter element is unqualified and named after the operation plus Req, e.g.
		// addAppUser gives addAppUserReq.
		call.addParameter(new QName("", operation + "Req"), xmlType(requestClass), requestClass,
				ParameterMode.IN);
		call.setReturnType(xmlType(responseClass), responseClass);
		setRequestHeaders(call);
		setAttachments(call);
		Object response = call.invoke(new Object[] { request });
		// A RemoteException returned as the result rather than thrown is rethrown, so callers see
		// it as a failure.
		if (response instanceof RemoteException) {
			throw (RemoteException) response;
		}
		// Attachments are read only after an exception result has been ruled out.
		extractAttachments(call);
		// If the deserializer produced another type, JavaUtils.convert tries to coerce it; a
		// failed conversion still throws ClassCastException.
		try {
			return responseClass.cast(response);
		} catch (ClassCastException e) {
			return responseClass.cast(org.apache.axis.utils.JavaUtils.convert(response, responseClass));
		}
	}

	/**
	 * 增加普通账号或者管理员账号
	 * @param addAppUserReq 接口参数
	 * @return 增加账号的响应
	 * @throws RemoteException RemoteException
	 */
	@Override
	public AddAppUserRsp addAppUser(AddAppUserReq addAppUserReq) throws RemoteException {
		// The operation string must match the service's operation name; it also names the
		// parameter element.
		return invoke("addAppUser", addAppUserReq, AddAppUserReq.class, AddAppUserRsp.class);
	}

	/**
	 * 删除普通账号或者管理员账号
	 * @param deleteAppUserReq 接口删除的用户名
	 * @return 删除账号的响应
	 * @throws RemoteException RemoteException
	 */
	@Override
	public DeleteAppUserRsp deleteAppUser(DeleteAppUserReq deleteAppUserReq) throws RemoteException {
		return invoke("deleteAppUser", deleteAppUserReq, DeleteAppUserReq.class, DeleteAppUserRsp.class);
	}

	/**
	 * 修改普通账号或者管理员账号
	 * @param updateAppUserReq 接口更新的用户信息
	 * @return 修改账号的响应
	 * @throws RemoteException RemoteException
	 */
	@Override
	public UpdateAppUserRsp updateAppUser(UpdateAppUserReq updateAppUserReq) throws RemoteException {
		return invoke("updateAppUser", updateAppUserReq, UpdateAppUserReq.class, UpdateAppUserRsp.class);
	}
}
