package com.talletia.ommpwebservice.client;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * AppUserService soap绑定接口实现
 *
 */
public interface AppUserSoapBindingImpl extends Remote {
	/**
	 * 增加普通账号或者管理员账号
	 * @param addAppUserReq 接口参数
	 * @return 增加账号的响应
	 * @throws RemoteException RemoteException
	 */
	AddAppUserRsp addAppUser(AddAppUserReq addAppUserReq) throws RemoteException;

	/**
	 * 删除普通账号或者管理员账号
	 * @param deleteAppUserReq 接口删除的用户名
	 * @return 删除账号的响应
	 * @throws RemoteException RemoteException
	 */
	DeleteAppUserRsp deleteAppUser(DeleteAppUserReq deleteAppUserReq) throws RemoteException;

	/**
	 * 修改普通账号或者管理员账号
	 * @param updateAppUserReq 接口更新的用户信息
	 * @return 修改账号的响应
	 * @throws RemoteException RemoteException
	 */
	UpdateAppUserRsp updateAppUser(UpdateAppUserReq updateAppUserReq) throws RemoteException;
}
