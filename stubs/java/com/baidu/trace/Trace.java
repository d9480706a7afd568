package com.baidu.trace;

/**
 * Stand-in for the Baidu trace SDK service description. There is no trace service to name, so
 * the service id, entity name and object storage choice are accepted and not kept.
 */
public class Trace {

    public void setServiceId(long serviceId) {
    }

    public void setEntityName(String entityName) {
    }

    public void setNeedObjectStorage(boolean needObjectStorage) {
    }
}
