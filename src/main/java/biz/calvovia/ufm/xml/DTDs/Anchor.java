package biz.calvovia.ufm.xml.DTDs;

/**
 * Marker class for the DTDs of UFM. The DTD files (UFM_Workflow.dtd, UFM_Job.dtd, ...)
 * are resources in this package, beside this class, and are loaded with
 * Anchor.class.getResource(dtdName) by ResolveLocalDTD.
 */
public final class Anchor
{
}
