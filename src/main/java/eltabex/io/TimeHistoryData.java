/*
 * Loads a comma-separated time history: an optional count line, a quantities row, a labels row, a
 * units row, then numeric data rows. The constructor reads these rows from one reader in that
 * order, so each parser picks up where the one before it stopped. A failed header row becomes an
 * empty list instead of stopping the load. Problems are never thrown; they are stored as an error
 * code for getError and errStr to report, and the rows read before a bad data row are kept.
 */
package eltabex.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import thunderheadeng.util.CSVLineParser;
import thunderheadeng.util.Lists;

public class TimeHistoryData {

	private List<String> d_labels;
	private List<String> d_quantities;
	private List<String> d_units;
	/**
	 * Filled only when the file opens; after ERROR_OPENING it stays null, so getValues and
	 * getNumValues need a file that opened.
	 */
	private List<Double> d_values[]; // one list of values per data row
	
	public final static int ERROR_NONE          = 0;
	public final static int ERROR_GENERIC       = 1;
	public final static int ERROR_OPENING       = 2;
	public final static int ERROR_NTC           = 3;
	public final static int ERROR_LABELS        = 4;
	public final static int ERROR_QUANTITIES    = 5;
	public final static int ERROR_UNITS         = 6;
	public final static int ERROR_VALUES_BASE   = 10;
	
	private int d_err;
	
	public TimeHistoryData(File f) {
				
		BufferedReader in = null;
		try{
			in = new BufferedReader(new FileReader(f));
		}catch(FileNotFoundException ex){ 
			d_err = ERROR_OPENING;
			return;
		}
		
		// These three calls must stay in this order, since each one consumes the next line of the
		// reader.
		try{ d_quantities = parseQuantities(in); }catch(Exception ex){ d_quantities = new ArrayList<String>(); }
		try{ d_labels = parseLabels(in); }catch(Exception ex){ d_labels = new ArrayList<String>(); }
		try{ d_units = parseUnits(in); }catch(Exception ex){ d_units = new ArrayList<String>(); }		
		Integer d_numTS = null;

		int ix = 0;
		List<List<Double>> dataTmp = new ArrayList<List<Double>>();
		
		// a numeric third row means there is no quantities row: shift the header rows
		// and keep that row as the first data row
		List<Double> extra = convertToDataRow(d_units);
		if(extra != null) {
			d_units = d_quantities;
			d_quantities = Lists.filled(d_labels.size(), "");
			dataTmp.add(extra);
			// The kept row counts toward ix, so a later error code still gives that row's position
			// among all data rows.
			ix++;
		}
		
		try {
			// The first row read here sets the expected column count; later rows must match it,
			// while the row kept above is not checked against it.
			while (in.ready()) {
				List<Double> data = parseValues(in);
				if(d_numTS == null){
					d_numTS = data.size();
				}else if(data.size() != d_numTS){
					// For a count mismatch, ix is raised before throwing, so rows 0 and 1 good and
					// row 2 too short gives 10 + 3 = 13. A parse failure or end of input on row 2
					// leaves ix at 2, giving 12.
					ix++;
					throw new Exception();
				}
				
				dataTmp.add(data);
				ix++;
			}
		}catch(Exception ex){
			d_err = ERROR_VALUES_BASE + ix;
		}
		
		close(in);
		
		d_values = new List[dataTmp.size()];
		for(int i = 0; i < dataTmp.size(); i++){ d_values[i] = dataTmp.get(i); }
		
		// A header length mismatch replaces any data-row error code set above.
		if(d_labels.size() != d_quantities.size() || d_quantities.size() != d_units.size()){ d_err = ERROR_GENERIC; }
	}
	
	private List<Double> convertToDataRow(List<String> row) {
		// This catches an empty units list, for instance after parseUnits failed.
		if(row.isEmpty()) return null; // a missing row is no data row
		List<Double> data = new ArrayList<Double>(row.size());
		try { 
			for(String x : row) data.add(new Double(x));
		} catch (NumberFormatException err) { return null; }
		return data;
	}
	
	private void close(BufferedReader in) {
		try { in.close(); }
		catch (Throwable t) { t.printStackTrace(); }
	} 
	
	public int getError(){ return d_err; }
	
	public String errStr(){
		switch(getError()){
			case ERROR_NONE:        return "no errors";
			case ERROR_GENERIC:     return "file format error";
			case ERROR_OPENING:     return "error opening file";
			case ERROR_NTC:         return "error reading number of timesteps";
			case ERROR_LABELS:      return "error reading labels";
			case ERROR_QUANTITIES:  return "error reading quantities";
			case ERROR_UNITS:       return "error reading units";
			case ERROR_VALUES_BASE: return "The input file contains no data";
			// Any code above 10 lands here; a code of 13 prints "(4)".
			default:                return "WARNING: list of values is incomplete (" + (getError() - ERROR_VALUES_BASE + 1) + ")";
		}
	}
	
	public List<String> getLabels(){ return d_labels; }
	public List<String> getQuantities(){ return d_quantities; }
	public List<String> getUnits(){ return d_units; }
	public List<Double> getValues(int valuePoint){ return d_values[valuePoint]; }
	public int getNumValues(){ return d_values.length; }
	
	private int parseNTC(BufferedReader in) throws IOException {
		return Integer.parseInt(in.readLine().replaceAll(" ", ""));
	}
	
	private boolean isUINT(String line) {
		// Matches only a non-empty run of digits, so a blank or signed line is not a count.
		return line.matches("\\d+");
	}
	
	private List<String> parseLabels(BufferedReader in) throws IOException {
		List<String> labels = new ArrayList<String>();
		
		for(String l : (List<String>) (List) CSVLineParser.parse(in.readLine(), ",", "''\"\"")) {
			labels.add(l.trim());
		}

		return labels;
	}
	
	private List<String> parseQuantities(BufferedReader in) throws IOException {
		List<String> quantities = new ArrayList<String>();
		
		String line = in.readLine();
		// skip an optional leading line holding only the number of timesteps
		if(isUINT(line.replaceAll(" ", "")))
			line = in.readLine();
		line = line.trim();

		// Commas come back as tokens, which lets empty fields be seen. For example, "a,,b," yields
		// a, "", b and then a trailing "" from the check after the loop.
		StringTokenizer st = new StringTokenizer(line, ",", true);
		String prevToken = null;
		while(st.hasMoreTokens()){
			String token = st.nextToken().trim();
			if(prevToken == null && token.equals(",")){
				quantities.add("");
			}
			else if(prevToken == null && !token.equals(",")){ 
				quantities.add(token);
			}
			else if(prevToken.equals(",") && token.equals(",")){
				quantities.add("");
			}
			else if(prevToken.equals(",") && !token.equals(",")){
				quantities.add(token);
			}
				
			else if(!prevToken.equals(",") && token.equals(",")){
				// do nothing
			}
			prevToken = token;
		}
		
		// A blank line leaves prevToken null, which throws here; the constructor then uses an
		// empty list.
		if(prevToken.equals(",")){
			quantities.add("");
		}
		
		return quantities;
	}
	
	private List<String> parseUnits(BufferedReader in) throws IOException {
		List<String> units = new ArrayList<String>();		
		// String.split drops trailing empty fields, so "m,s,," gives two units, while
		// parseQuantities would keep all four fields.
		String[] ltokens = in.readLine().split(",");
		for(int i = 0; i < ltokens.length; i++){
			units.add(ltokens[i].trim());
		}
		
		return units;
	}
	
	private List<Double> parseValues(BufferedReader in) throws IOException {
		List<Double> values = new ArrayList<Double>();

		// Spaces are stripped before splitting. A blank line leaves one empty token, and new
		// Double rejects it with NumberFormatException.
		String[] dtokens = in.readLine().replaceAll(" ", "").split(",");
		for(int i = 0; i < dtokens.length; i++){
			values.add(new Double(dtokens[i]));
		}
		
		return values;
	}
}
