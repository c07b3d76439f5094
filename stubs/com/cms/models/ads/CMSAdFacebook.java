// Stand-in for a native ad that would come from the Facebook ad network.
package com.cms.models.ads;

public class CMSAdFacebook extends CMSAd {
}
