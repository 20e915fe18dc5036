/*
 * Stand-in for the OMMP portal's AppUserService: the SOAP web service at
 * purview.ommpserviceadress (http://host:port/services/AppUserService) to which
 * Purview.addOper/updateOper/delOper mirror operators through
 * com.talletia.zxywpub.OMMPWebservice when purview.ommpdatasync = 1.
 * The real portal can't be had; this one serves the same operations
 * (addAppUser, updateAppUser, deleteAppUser; rpc/encoded, namespace
 * AppUserSoapBindingStub.NAMESPACE) on 127.0.0.1 with the Axis 1.4 engine,
 * and keeps the portal's users in memory.
 */
package com.talletia.ommpportal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.server.AxisServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talletia.ommpwebservice.client.AddAppUserReq;
import com.talletia.ommpwebservice.client.AddAppUserRsp;
import com.talletia.ommpwebservice.client.AppUserSoapBindingStub;
import com.talletia.ommpwebservice.client.DeleteAppUserReq;
import com.talletia.ommpwebservice.client.DeleteAppUserRsp;
import com.talletia.ommpwebservice.client.UpdateAppUserReq;
import com.talletia.ommpwebservice.client.UpdateAppUserRsp;

public final class OmmpPortalStandIn {
	/** result code: done */
	public static final int DONE = 0;
	/** result code: refused (add of a name held, update/delete of a name not held) */
	public static final int REFUSED = 1;
	/** default port, as in AppUserSoapBindingImplServiceLocator's default address */
	public static final int DEFAULT_PORT = 18089;
	/** path of the service */
	public static final String PATH = "/services/AppUserService";

	/** a user the portal holds */
	public static final class PortalUser {
		private final String appUserName;
		private final String displayname;
		private final String password;
		private final String memo;

		PortalUser(String appUserName, String displayname, String password, String memo) {
			this.appUserName = appUserName;
			this.displayname = displayname;
			this.password = password;
			this.memo = memo;
		}

		public String getAppUserName() {
			return appUserName;
		}

		public String getDisplayname() {
			return displayname;
		}

		public String getPassword() {
			return password;
		}

		public String getMemo() {
			return memo;
		}

		@Override
		public String toString() {
			return appUserName + " (" + displayname + ", " + memo + ")";
		}
	}

	/** the portal's users by name */
	private static final Map<String, PortalUser> USERS = new LinkedHashMap<String, PortalUser>();

	private static HttpServer server;

	private OmmpPortalStandIn() {
	}

	/** The service class Axis's java:RPC provider calls. */
	public static class AppUserService {
		public AddAppUserRsp addAppUser(AddAppUserReq req) {
			AddAppUserRsp rsp = new AddAppUserRsp();
			synchronized (USERS) {
				String name = req == null ? null : req.getAppUserName();
				if (name == null || USERS.containsKey(name)) {
					rsp.setResult(REFUSED);
				} else {
					USERS.put(name, new PortalUser(name, req.getDisplayname(), req.getPassword(), req.getMemo()));
					rsp.setResult(DONE);
				}
			}
			return rsp;
		}

		public UpdateAppUserRsp updateAppUser(UpdateAppUserReq req) {
			UpdateAppUserRsp rsp = new UpdateAppUserRsp();
			synchronized (USERS) {
				PortalUser old = req == null ? null : USERS.get(req.getAppUserName());
				if (old == null) {
					rsp.setResult(REFUSED);
				} else {
					USERS.put(old.appUserName,
							new PortalUser(old.appUserName, req.getDisplayname(), old.password, req.getMemo()));
					rsp.setResult(DONE);
				}
			}
			return rsp;
		}

		public DeleteAppUserRsp deleteAppUser(DeleteAppUserReq req) {
			DeleteAppUserRsp rsp = new DeleteAppUserRsp();
			synchronized (USERS) {
				boolean held = req != null && USERS.remove(req.getAppUserName()) != null;
				rsp.setResult(held ? DONE : REFUSED);
			}
			return rsp;
		}
	}

	/** WSDD deploying AppUserService with the bean mappings */
	private static String wsdd() {
		StringBuilder sb = new StringBuilder();
		sb.append("<deployment xmlns='http://xml.apache.org/axis/wsdd/'")
				.append(" xmlns:java='http://xml.apache.org/axis/wsdd/providers/java'")
				.append(" xmlns:ns='").append(AppUserSoapBindingStub.NAMESPACE).append("'>")
				.append("<service name='AppUserService' provider='java:RPC' style='rpc' use='encoded'>")
				.append("<namespace>").append(AppUserSoapBindingStub.NAMESPACE).append("</namespace>")
				.append("<parameter name='className' value='").append(AppUserService.class.getName()).append("'/>")
				.append("<parameter name='allowedMethods' value='addAppUser updateAppUser deleteAppUser'/>");
		for (Class<?> bean : AppUserSoapBindingStub.BEAN_CLASSES) {
			sb.append("<beanMapping qname='ns:").append(bean.getSimpleName())
					.append("' languageSpecificType='java:").append(bean.getName()).append("'/>");
		}
		return sb.append("</service></deployment>").toString();
	}

	/**
	 * Starts the portal on 127.0.0.1:port, holding no users.
	 * @param port port
	 * @throws IOException if the port can't be bound
	 */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			throw new IllegalStateException("OMMP portal stand-in already started");
		}
		synchronized (USERS) {
			USERS.clear();
		}
		final AxisServer engine = new AxisServer(new XMLStringProvider(wsdd()));
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(PATH, exchange -> {
			try {
				serve(engine, exchange);
			} finally {
				exchange.close();
			}
		});
		http.start();
		server = http;
	}

	/** Stops the portal, if started. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * @return copy of the users the portal holds, by name
	 */
	public static Map<String, PortalUser> users() {
		synchronized (USERS) {
			return Collections.unmodifiableMap(new LinkedHashMap<String, PortalUser>(USERS));
		}
	}

	/**
	 * @param appUserName name
	 * @return the user of that name the portal holds, or null
	 */
	public static PortalUser user(String appUserName) {
		synchronized (USERS) {
			return USERS.get(appUserName);
		}
	}

	private static void serve(AxisServer engine, HttpExchange exchange) throws IOException {
		MessageContext context = new MessageContext(engine);
		int status = 200;
		Message response;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				throw new AxisFault("Client", "only POST is served", null, null);
			}
			context.setRequestMessage(new Message(exchange.getRequestBody(), false,
					exchange.getRequestHeaders().getFirst("Content-Type"), null));
			context.setTargetService("AppUserService");
			engine.invoke(context);
			response = context.getResponseMessage();
		} catch (AxisFault fault) {
			status = 500;
			response = new Message(fault);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			response.writeTo(body);
			exchange.getResponseHeaders().set("Content-Type", response.getContentType(context.getSOAPConstants()));
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.sendResponseHeaders(status, body.size());
		OutputStream out = exchange.getResponseBody();
		body.writeTo(out);
		out.close();
	}

	/**
	 * Runs the portal until killed.
	 * @param args [port], default 18089
	 * @throws Exception Exception
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("OMMP portal stand-in: AppUserService at http://127.0.0.1:" + port + PATH);
		Thread.currentThread().join();
	}
}
