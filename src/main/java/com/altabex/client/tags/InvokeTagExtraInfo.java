/*
 * Declares a new scripting variable, named by the tag's response attribute, of type
 * IntegrationPointResponseBean. It is available after the tag ends, matching the page attribute
 * InvokeTag.doEndTag sets.
 */
package com.altabex.client.tags;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

public class InvokeTagExtraInfo extends TagExtraInfo
{
    public VariableInfo[] getVariableInfo(TagData tagData)
    {
        return new VariableInfo[] {
			new VariableInfo(tagData.getAttributeString("response"),
                             "com.altabex.client.tags.IntegrationPointResponseBean",
                             true,
                             VariableInfo.AT_END)
			};
    }
}
