/*
 * Mutable holder of the three values a code request needs. DyCheckParam extends it, so the same
 * three values also travel with the login check.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

/**
 * Request of a dynamic (SMS) code: site, service type and phone number.
 */
public class DyCodeParam {
	private String domain;
	/**
	 * serviceType holds the ServiceType enum value, not a string. It is null until set.
	 */
	private ServiceType serviceType;
	private String phoneNum;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	@Override
	public String toString() {
		return "DyCodeParam [domain=" + domain + ", serviceType=" + serviceType + ", phoneNum=" + phoneNum + "]";
	}
}
