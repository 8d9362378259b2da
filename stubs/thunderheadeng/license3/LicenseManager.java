/*
 * Stand-in for the maker's licence client (thunderheadeng.license3), which asks a licence server
 * for the product's licence. This one only describes the licence text and version it is given,
 * and refuses every checkout: there is no licence server here.
 */
package thunderheadeng.license3;

import java.util.List;

public class LicenseManager
{
	/**
	 * What is known of a licence: the product it is for, its version and its text.
	 */
	public static class License
	{
		private final String d_product;
		private final String d_version;
		private final String d_text;

		public License(String product, String version, String text)
		{
			d_product = product;
			d_version = version;
			d_text = text;
		}

		public String getProduct()
		{
			return d_product;
		}

		public String getVersion()
		{
			return d_version;
		}

		public String getText()
		{
			return d_text;
		}
	}

	private final License d_productLicense;
	private String d_lastError = null;

	public LicenseManager(String product, String licenseText, String version, List<String> features)
	{
		d_productLicense = new License(product, version, licenseText);
	}

	public License getProductLicense()
	{
		return d_productLicense;
	}

	/**
	 * Asks for the product's licence, or one of its features. Always refused.
	 * @return	whether the licence was granted
	 */
	public boolean checkout(String feature)
	{
		d_lastError = "No license server answers for " + (feature == null ? d_productLicense.getProduct() : feature)
			+ " version " + d_productLicense.getVersion() + ".";
		return false;
	}

	/**
	 * @return	why the last checkout was refused, or null
	 */
	public String getLastError()
	{
		return d_lastError;
	}
}
