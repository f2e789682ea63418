// Stand-in for the cloud storage client's stored-object attributes.
package com.zennotec.cloud.storage.client.base.protocol.attribtues;

import java.util.Map;

public interface IAttributes {

    Map<String, String> asMap();
}
