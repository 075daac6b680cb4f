/*
 * Finds a product's setup.properties as a classpath resource under a package path built from the
 * product name.
 */
package com.pelviza.setup;

import java.io.InputStream;

public class Product {
	private String productName;

	public Product(String productName) {
		this.productName = productName;
	}

	public InputStream getPropertiesStream() {
		return getClass().getResourceAsStream("/com/pelviza/" + productName + "/setup/setup.properties");
	}
}
