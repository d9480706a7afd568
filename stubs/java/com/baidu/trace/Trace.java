package com.baidu.trace;

/**
 * Stand-in for the Baidu trace SDK service description.
 */
public class Trace {

    private long serviceId;
    private String entityName;
    private boolean needObjectStorage;

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setNeedObjectStorage(boolean needObjectStorage) {
        this.needObjectStorage = needObjectStorage;
    }

    public boolean isNeedObjectStorage() {
        return needObjectStorage;
    }
}
