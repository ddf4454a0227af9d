/*
 * JPA subclass of Documentos for a resolution, kept in its own resoluciones table and joined to
 * the parent row by primary key. It records the resolution text, the issue and expiry dates, an
 * inclusive number range and a minimum percentage. getCantidadMin combines the range and the
 * percentage into a count.
 */
package brimevel.ent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "resoluciones")
@PrimaryKeyJoinColumn(name = "idresolucion", referencedColumnName = "iddocumento")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Resoluciones.findAll", query = "SELECT r FROM Resoluciones r Order by r.resolucion")})
public class Resoluciones extends Documentos implements Serializable {
    private static final long serialVersionUID = 1L;

    @NotNull(message = "Se debe especificar una resolucion")
    @DisplayName(displayName = "Resolución", edit = true)
    @Basic(optional = false)
    @Column(name = "resolucion", nullable = false, length = 50)
    private String resolucion;

    @Basic(optional = false)
    @Column(name = "fecha", nullable = false)
    @Temporal(TemporalType.DATE)
    @NotNull(message = "Debe asignar una fecha de resolución")
    private Date fecha;

    @NotNull(message = "Debe asignar una fecha de vencimiento de la resolución")
    @DisplayName(displayName = "Fecha de Vencimiento", edit = true)
    @Basic(optional = false)
    @Column(name = "fechaven", nullable = false)
    @Temporal(TemporalType.DATE)
    private Date fechaven;

    // numeroini and numerofin bound an inclusive range, and getCantidadMin counts both ends.
    @NotNull(message = "Se debe especificar un número de inicio")
    @DisplayName(displayName = "Al", edit = true)
    @Basic(optional = false)
    @Column(name = "numeroini", nullable = false)
    private Long numeroini;

    @NotNull(message = "Se debe especificar un numero de fin de rango")
    @DisplayName(displayName = "Al", edit = true)
    @Basic(optional = false)
    @Column(name = "numerofin", nullable = false)
    private Long numerofin;

    @NotNull(message = "Se debe especificar un porcentaje minimo")
    @DisplayName(displayName = "% Minimo", edit = true)
    @Basic(optional = false)
    @Column(name = "porcentaje", nullable = false)
    private Short porcentaje;


    public Resoluciones() { }
    public Resoluciones(Integer iddocumento) { super(iddocumento); }
    public Resoluciones(Integer iddocumento, String descripcion) { super(iddocumento, descripcion); }

    // An alias for the inherited iddocumento, so both names always refer to one key.
    public Integer getIdresolucion() {return iddocumento;}
    public void setIdresolucion(Integer idresolucion) {this.iddocumento = idresolucion;}

    public String getResolucion() {return resolucion;}
    public void setResolucion(String resolucion) {this.resolucion = resolucion;}

    public Date getFecha() {return fecha;}
    public void setFecha(Date fecha) {this.fecha = fecha;}

    public Date getFechaVen() {return fechaven;}
    public void setFechaVen(Date fechaven) {this.fechaven = fechaven;}

    public Long getNumeroIni() {return numeroini;}
    public void setNumeroIni(Long value) {this.numeroini = value;}

    public Long getNumeroFin() {return numerofin;}
    public void setNumeroFin(Long value) {this.numerofin = value;}

    public Short getPorcentajeMin() {return porcentaje;}
    // Takes a primitive short, which is boxed into the Short field, so this setter cannot store
    // null.
    public void setPorcentajeMin(short value) {this.porcentaje = value;}

    // Unboxes porcentaje, numeroini and numerofin, so a null in any of them throws a
    // NullPointerException. Example: range 1 to 1000 at 10% gives 1000 * 0.1 = 100. Range 1 to 15
    // at 10% gives 1.5, which longValue cuts down to 1.
    public Long getCantidadMin() {
        // The cast to double comes before the division, so 15 / 100 becomes 0.15 instead of
        // integer 0.
        double porcent =  (double)porcentaje / 100;
        Double cantidad =  ( numerofin - numeroini + 1 ) * porcent;
        return cantidad.longValue();
    }

}
