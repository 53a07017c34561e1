/*
 * Gives callers a JAX-WS client for the importService endpoint. The class extends
 * javax.xml.ws.Service, and its getImportPort methods ask the base class for a dynamic proxy typed
 * as ImportPortType. The service and port qualified names are not literals. A static initializer
 * assembles them into a private string table and builds both QNames from it before any constructor
 * or port lookup can run, so the one-argument constructor and both port getters depend on that
 * initializer having finished.
 */
package com.ixleza.imaging.webcontrols.capture.kic;

import com.topcall._2005.solution_wsdl.ImportPortType;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "importService", targetNamespace = "http://www.topcall.com/2005/solution.wsdl")
public class ImportService extends Service
{

    /**
     * Service name the one-argument constructor hands to the base class. It is built in the static
     * block as new QName(strings[1], strings[0]), so strings[1] is the namespace URI and
     * strings[0] the local part.
     */
    public final static QName SERVICE;
    /**
     * Port name passed to both getPort calls, built with strings[3] as namespace URI and
     * strings[2] as local part.
     */
    public final static QName ImportPort;
    private static final String[] strings;

    /**
     * Binds to the WSDL at the given URL under the fixed SERVICE name; the two-argument
     * constructor exists for a WSDL that names the service differently.
     */
    public ImportService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public ImportService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns ImportPortType
     */
    @WebEndpoint(name = "importPort")
    public ImportPortType getImportPort() {
        // The base class resolves the port by the ImportPort name and returns a proxy implementing
        // ImportPortType that sends each call to the endpoint described in the WSDL.
        return super.getPort(ImportPort, ImportPortType.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.
     * @return
     *     returns ImportPortType
     */
    @WebEndpoint(name = "importPort")
    public ImportPortType getImportPort(WebServiceFeature... features) {
        // Same lookup, but the given features are applied to the proxy as it is created and affect
        // only this proxy.
        return super.getPort(ImportPort, ImportPortType.class, features);
    }

    static {
        // Fills a four-slot table one slot per pass of the labelled loop. State starts at -1, and
        // each pass takes the current chunk and XORs each character with a key chosen by the
        // character's position. It then interns the result, stores it at slot, and advances slot
        // and state.
        String[] out = new String[4];
        String[] arr = out;
        int slot = 0;
        String chunk = "";
        int state = -1;
        decode: while (true) {
            int prevState = state;
            char[] chars = chunk.toCharArray();
            int len = chars.length;
            int pos = 0;
            int end = len;
            char[] chars1 = chars;
            int flag;
            if (len <= 1) {
                flag = 0;
            } else {
                flag = 1;
            }
            while (true) {
                if (flag == 0) {
                    char[] chars2 = chars1;
                    int idx = pos;
                    while (true) {
                        char c = chars2[idx];
                        int key;
                        // The key cycles every five characters, so, for example, position 7 gives
                        // 7 % 5 = 2 and uses the case-2 key, 30.
                        switch (pos % 5) {
                            case 0:
                                key = 98;
                                break;
    
                            case 1:
                                key = 40;
                                break;
    
                            case 2:
                                key = 30;
                                break;
    
                            case 3:
                                key = 38;
                                break;
    
                            default:
                                key = 7;
                                break;
                        }
                        chars2[idx] = ((char)(c ^ key));
                        pos += 1;
                        if ((end = end)!= 0) {
                            break;
                        }
                        chars2 = chars1;
                        idx = end;
                    }
                    flag = 1;
                    continue;
                }
                if ((end = end)<= pos) {
                    String str = new String(chars1).intern();
                    int idx = end;
                    // prevState tells which chunk was just finished: -1 fills slot 0, then 0, 1
                    // and 2 fill slots 1, 2 and 3. The last case publishes the table and only then
                    // builds both QNames, because they read slots 0 to 3.
                    switch (prevState) {
                        case 0:
                            arr[slot] = str;
                            arr = out;
                            slot = 2;
                            chunk = "";
                            state = 1;
                            continue decode;
    
                        case 1:
                            arr[slot] = str;
                            arr = out;
                            slot = 3;
                            chunk = "";
                            state = 2;
                            continue decode;
    
                        case 2:
                            arr[slot] = str;
                            strings = out;
                            SERVICE = new QName(strings[1], strings[0]);
                            ImportPort = new QName(strings[3], strings[2]);
                            break decode;
                        default:
                            arr[slot] = str;
                            arr = out;
                            slot = 1;
                            chunk = "";
                            state = 0;
                            continue decode;
                    }
                }
                flag = 0;
            }
        }
    }

}
