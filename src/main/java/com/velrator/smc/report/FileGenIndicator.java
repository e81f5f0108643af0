/*
 * Four on/off flags choosing which report formats to produce: PDF, text, XML and XSL. The
 * no-argument constructor turns all of them off, the other sets all four at once, and each flag
 * can then be changed or read on its own.
 */
package com.velrator.smc.report;

public class FileGenIndicator 
{
    private boolean outputPdf;
    private boolean outputTxt;
    private boolean outputXml;
    private boolean outputXsl;
    
    public FileGenIndicator()
    {
    	this.outputPdf = false;
    	this.outputTxt = false;
    	this.outputXml = false;
    	this.outputXsl = false;
    }

    /**
     * Arguments come in the order PDF, text, XML, XSL; because all four are boolean, passing two
     * in swapped order still compiles.
     */
    public FileGenIndicator(boolean outputPdf, boolean outputTxt, boolean outputXml, boolean outputXsl)
    {
    	this.outputPdf = outputPdf;
    	this.outputTxt = outputTxt;
    	this.outputXml = outputXml;
    	this.outputXsl = outputXsl;
    }
    
    public void setGeneratePdf(boolean outputPdf)
    {
    	this.outputPdf = outputPdf;
    }
    
    public void setGenerateTxt(boolean outputTxt)
    {
    	this.outputTxt = outputTxt;
    }
    
    public void setGenerateXml(boolean outputXml)
    {
    	this.outputXml = outputXml;
    }
    
    public void setGenerateXsl(boolean outputXsl)
    {
    	this.outputXsl = outputXsl;
    }
    
    public boolean isGeneratePdf()
    {
    	return this.outputPdf;
    }
    
    public boolean isGenerateTxt()
    {
    	return this.outputTxt;
    }

    public boolean isGenerateXml()
    {
    	return this.outputXml;
    }
    
    public boolean isGenerateXsl()
    {
    	return this.outputXsl;
    }
    
}
