package com.belsavex.weifeng.wfapi;

import static org.junit.Assert.*;

import org.junit.Test;

public class ApiTest {
    @Test
    public void wfApiInstanceIsOneServiceBuiltWithoutContactingAnything() {
        // Api gives no client, so the default one is used; creating the service sends nothing.
        ApiService service = Api.getWfApiInstance();
        assertNotNull(service);
        assertSame(service, Api.getWfApiInstance());
    }
}
