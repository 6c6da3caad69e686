package biz.calvovia.ufm.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import biz.calvovia.ufm.UFM;
import biz.calvovia.ufm.Workflow;

import org.jdom.JDOMException;
import org.junit.Test;

/**
 * The DTDs are resources beside xml.DTDs.Anchor: a definition names only the DTD file in its
 * DOCTYPE, and a file that breaks its DTD is rejected before anything runs.
 */
public class DtdTest
{
	@Test
	public void workflowMissingRequiredAttributeFails() throws Exception
	{
		// Copy needs todir
		int rc = Workflow.run("data/dtd/nocopy.xml", null, "<Copy><File dir=\"data/dtd\">a.txt</File></Copy>");
		// A definition that breaks its DTD gives 99, and the error text names the missing
		// attribute.
		assertEquals(99, rc);
		assertTrue(UFM.globalErrorText, UFM.globalErrorText.contains("todir"));
	}

	@Test
	public void jobFileValidatedFromResourceDtd() throws Exception
	{
		String head = "<?xml version=\"1.0\"?>\n<!DOCTYPE Job SYSTEM \"UFM_Job.dtd\">\n";
		Workflow.write("jobs/dtdtest-bad.xml", head + "<Job><Job name=\"j\"><Command>ls</Command></Job></Job>");
		try
		{
			// The name is taken relative to jobs/. The inner Command lacks the wait attribute that
			// the DTD requires.
			new JobXml().readXMLFile("dtdtest-bad.xml");
			fail("a Command without wait must not validate");
		}
		catch (JDOMException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("wait"));
		}
	}
}
