package com.topcall._2005.solution_wsdl;

/**
 * The capture server's import port (service "importService" of namespace http://www.topcall.com/2005/solution.wsdl),
 * as the import service client hands it out. Its callers use no operation of it.
 */
public interface ImportPortType {
}
