// Stand-in for a native ad that would come from the Google ad network.
package com.cms.models.ads;

public class CMSAdAdmob extends CMSAd {
}
