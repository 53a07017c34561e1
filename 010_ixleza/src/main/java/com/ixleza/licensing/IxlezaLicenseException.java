package com.ixleza.licensing;

// Unchecked exception for licensing errors.
//
public class IxlezaLicenseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public IxlezaLicenseException(String message) {
		super(message);
	}
}
