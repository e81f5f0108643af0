<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the XML report as an HTML page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/report">
		<html>
			<head><title>Report</title></head>
			<body><xsl:apply-templates select="*"/></body>
		</html>
	</xsl:template>

	<!-- A section: its title as a heading, then its parts in order. -->
	<xsl:template match="*[title]">
		<div>
			<xsl:element name="{concat('h', count(ancestor::*))}"><xsl:value-of select="title"/></xsl:element>
			<xsl:apply-templates select="*[not(self::title)]"/>
		</div>
	</xsl:template>

	<xsl:template match="paragraph">
		<p><xsl:value-of select="."/></p>
	</xsl:template>

	<xsl:template match="table">
		<table border="1">
			<tr><xsl:for-each select="header/*"><th><xsl:value-of select="."/></th></xsl:for-each></tr>
			<xsl:for-each select="*[not(self::header)]">
				<tr><xsl:for-each select="*"><td><xsl:value-of select="."/></td></xsl:for-each></tr>
			</xsl:for-each>
		</table>
	</xsl:template>

	<xsl:template match="img">
		<img src="{@src}" alt="{@alt}"/>
	</xsl:template>
</xsl:stylesheet>
